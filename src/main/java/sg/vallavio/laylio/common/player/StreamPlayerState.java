/*
 * Groups a station, its ad configuration and a player state so live stream playback can be passed
 * around as one value. There are no setters, so each instance keeps its constructor values. The
 * player state is read through getCurrentState.
 */
package sg.vallavio.laylio.common.player;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.config.stations.Station;

public class StreamPlayerState {
    private Station station;
    private AdswizzConfiguration adswizzConfiguration;
    private PlayerState playerState;

    public StreamPlayerState (Station station,
                              AdswizzConfiguration adswizzConfiguration,
                              PlayerState playerState) {
        this.station = station;
        this.adswizzConfiguration = adswizzConfiguration;
        this.playerState = playerState;
    }

    public Station getStation() {
        return station;
    }

    public AdswizzConfiguration getAdswizzConfiguration() {
        return adswizzConfiguration;
    }

    public PlayerState getCurrentState() {
        return playerState;
    }
}
