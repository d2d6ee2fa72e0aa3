/*
 * Holds a playlist, a playlist item and a sharing URI together. They are set once in the
 * constructor and then only read through getters, since no setters exist.
 */
package sg.vallavio.laylio.common.share;

import android.net.Uri;

import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;

public class ShareItem {
    private Playlist playlist;
    private PlaylistItem playlistItem;
    private Uri sharingUri;

    /**
     * None of the three arguments is checked, so any of them may be null.
     */
    public ShareItem(Playlist playlist, PlaylistItem playlistItem, Uri sharingUri) {
        this.playlist = playlist;
        this.playlistItem = playlistItem;
        this.sharingUri = sharingUri;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public Uri getSharingUri() {
        return sharingUri;
    }
}
