/*
 * Records what the player has selected and is playing: station ids, a play-queue item id, a
 * playlist item URL and a playback type. There are no setters. Values come from the constructors
 * or from Gson filling the fields when SelectedItemJsonMarshaller reads JSON. equals and hashCode
 * compare all five fields.
 */
package sg.vallavio.common.data;

import java.net.URL;

public class SelectedItem {
    private String selectedStationId;
    private String playingStationId;
    private String playingPlayQueueItemId;
    private URL playingPlaylistItemURL;
    private PlaybackType playbackType;

    /**
     * Default state: empty ids, no URL and NOT_INITIALISED, so every field but the URL starts
     * non-null; Gson uses this constructor, so fields missing from the JSON keep these values.
     */
    public SelectedItem() {
        this.selectedStationId = "";
        this.playingStationId = "";
        this.playingPlayQueueItemId = "";
        this.playingPlaylistItemURL = null;
        this.playbackType = PlaybackType.NOT_INITIALISED;
    }

    /**
     * Stores the arguments as given with no null checks; equals and hashCode accept null in every
     * field.
     */
    public SelectedItem(
            String selectedStationId,
            String playingStationId,
            String playingPlayQueueItemId,
            URL playingPlaylistItemURL,
            PlaybackType playbackType
    ) {
        this.selectedStationId = selectedStationId;
        this.playingStationId = playingStationId;
        this.playingPlayQueueItemId = playingPlayQueueItemId;
        this.playingPlaylistItemURL = playingPlaylistItemURL;
        this.playbackType = playbackType;
    }

    public String getSelectedStationId() {
        return selectedStationId;
    }

    public String getPlayingStationId() {
        return playingStationId;
    }

    public String getPlayingPlayQueueItemId() {
        return playingPlayQueueItemId;
    }

    public URL getPlayingPlaylistItemURL() {
        return playingPlaylistItemURL;
    }

    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectedItem that = (SelectedItem) o;

        if (selectedStationId != null ? !selectedStationId.equals(that.selectedStationId) : that.selectedStationId != null)
            return false;
        if (playingStationId != null ? !playingStationId.equals(that.playingStationId) : that.playingStationId != null)
            return false;
        if (playingPlayQueueItemId != null ? !playingPlayQueueItemId.equals(that.playingPlayQueueItemId) : that.playingPlayQueueItemId != null)
            return false;
        if (playingPlaylistItemURL != null ? !playingPlaylistItemURL.equals(that.playingPlaylistItemURL) : that.playingPlaylistItemURL != null)
            return false;
        // The enum is compared by identity, which also covers null on either side.
        return playbackType == that.playbackType;

    }

    @Override
    public int hashCode() {
        // Each field folds into the result with the factor 31, with null counting as 0, matching
        // the fields that equals compares.
        int result = selectedStationId != null ? selectedStationId.hashCode() : 0;
        result = 31 * result + (playingStationId != null ? playingStationId.hashCode() : 0);
        result = 31 * result + (playingPlayQueueItemId != null ? playingPlayQueueItemId.hashCode() : 0);
        result = 31 * result + (playingPlaylistItemURL != null ? playingPlaylistItemURL.hashCode() : 0);
        result = 31 * result + (playbackType != null ? playbackType.hashCode() : 0);
        return result;
    }
}
