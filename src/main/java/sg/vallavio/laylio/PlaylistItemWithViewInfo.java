/*
 * Immutable event value sent by the adapter on row and menu clicks, pairing the tapped view with
 * the playlist id and entry, so subscribers can, for example, anchor UI to the view.
 */
package sg.vallavio.laylio;

import android.view.View;

import sg.vallavio.config.playlists.PlaylistItem;

public class PlaylistItemWithViewInfo {
    private View view;
    private String playlistId;
    private PlaylistItem playlistItem;

    public PlaylistItemWithViewInfo(View view, String playlistId, PlaylistItem playlistItem) {
        this.view = view;
        this.playlistId = playlistId;
        this.playlistItem = playlistItem;
    }

    public View getView() {
        return view;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }
}
