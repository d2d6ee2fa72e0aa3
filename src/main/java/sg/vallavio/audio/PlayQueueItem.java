/*
 * Wraps a playlist item and its optional Adswizz configuration as a single queue entry with its
 * own random UUID id. The id is generated on each construction and is part of equals and hashCode.
 * Adding the same playlist item twice therefore creates two distinct entries, which PlayQueue
 * tells apart by id.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.util.UUID;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.config.Validatable;
import sg.vallavio.config.playlists.PlaylistItem;

public class PlayQueueItem implements Serializable, Validatable {

    private static final long serialVersionUID = -1897807309969285565L;
    private PlaylistItem playlistItem;
    private AdswizzConfiguration adswizzConfiguration;
    private String id;

    public PlayQueueItem(PlaylistItem playlistItem, AdswizzConfiguration adswizzConfiguration) {
        // A null playlist item is refused here, before any field is set.
        if (playlistItem == null) throw new NullPointerException("PlaylistItem cannot be null");
        this.playlistItem = playlistItem;
        this.adswizzConfiguration = adswizzConfiguration;
        // Fixed once at construction; a serialized item keeps this id.
        this.id = UUID.randomUUID().toString();
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public String getId() {
        return id;
    }

    public AdswizzConfiguration getAdswizzConfiguration() {
        return adswizzConfiguration;
    }

    /**
     * Equal only when the id, the playlist item and the configuration all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayQueueItem that = (PlayQueueItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (playlistItem != null ? !playlistItem.equals(that.playlistItem) : that.playlistItem != null) return false;
        return adswizzConfiguration != null ? adswizzConfiguration.equals(that.adswizzConfiguration) : that.adswizzConfiguration == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (playlistItem != null ? playlistItem.hashCode() : 0);
        result = 31 * result + (adswizzConfiguration != null ? adswizzConfiguration.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        return id != null && playlistItem != null;
    }
}
