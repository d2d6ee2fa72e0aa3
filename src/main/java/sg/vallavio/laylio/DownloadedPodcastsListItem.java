/*
 * An immutable value for one row of the downloaded list: the playlist entry, whether it is playing
 * now, and its download state. It has no setters, so a changed state needs a new instance passed
 * through setData.
 */
package sg.vallavio.laylio;

import sg.vallavio.config.playlists.PlaylistItem;

public class DownloadedPodcastsListItem {

    private PlaylistItem playlistItem;
    private boolean isPlaying;
    private DownloadSign downloadSign;

    public DownloadedPodcastsListItem(PlaylistItem playlistItem, boolean isPlaying,
                                      DownloadSign downloadSign) {
        this.playlistItem = playlistItem;
        this.isPlaying = isPlaying;
        this.downloadSign = downloadSign;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public DownloadSign getDownloadSign() {
        return downloadSign;
    }
}
