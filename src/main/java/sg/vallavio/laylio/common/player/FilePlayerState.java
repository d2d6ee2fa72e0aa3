/*
 * Groups a playlist item, its ad configuration and a player state so file playback can be passed
 * around as one value.
 */
package sg.vallavio.laylio.common.player;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.config.playlists.PlaylistItem;

/**
 * Values are set only in the constructor and there are no setters, so an instance never changes
 * after it is built.
 */
public class FilePlayerState {
    private PlaylistItem playlistItem;
    private AdswizzConfiguration adswizzConfiguration;
    private PlayerState playerState;

    public FilePlayerState(PlaylistItem playlistItem, AdswizzConfiguration adswizzConfiguration, PlayerState playerState) {
        this.playlistItem = playlistItem;
        this.adswizzConfiguration = adswizzConfiguration;
        this.playerState = playerState;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public AdswizzConfiguration getAdswizzConfiguration() {
        return adswizzConfiguration;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }
}
