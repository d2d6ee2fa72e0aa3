/*
 * Bundles the shown playlist, its playing item and the player state into one immutable value, so
 * the three can be handed on together; nothing here checks them for null.
 */
package sg.vallavio.laylio;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;

/**
 * The playlist on screen, its item that is playing now and the player's state.
 */
public class NowPlayingPlaylistState {
    private final Playlist selectedPlaylist;
    private final PlaylistItem nowPlayingItem;
    private final PlayerState playerState;

    /**
     * Arguments are stored as given, so a null item or state comes back unchanged from the
     * getters.
     */
    public NowPlayingPlaylistState(Playlist selectedPlaylist, PlaylistItem nowPlayingItem, PlayerState playerState) {
        this.selectedPlaylist = selectedPlaylist;
        this.nowPlayingItem = nowPlayingItem;
        this.playerState = playerState;
    }

    public Playlist getSelectedPlaylist() {
        return selectedPlaylist;
    }

    public PlaylistItem getNowPlayingItem() {
        return nowPlayingItem;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }
}
