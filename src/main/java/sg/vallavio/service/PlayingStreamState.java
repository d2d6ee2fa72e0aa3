package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

/**
 * Currently playing a stream, optionally with an adswizz configuration.
 */
public class PlayingStreamState implements MusicServiceState {

    /**
     * The same player instance is handed to every next state, which keeps one player across
     * transitions.
     */
    private MusicPlayer stationPlayer;

    // keep the previous info in case a reconnect state is needed
    private final Station station;
    private final AdswizzConfiguration adswizzConfiguration;
    private QueueHelperInterface queueHelper;

    public PlayingStreamState(MusicPlayer stationPlayer, Station station,
            AdswizzConfiguration adswizzConfiguration, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.station = station;
        this.adswizzConfiguration = adswizzConfiguration;
        this.queueHelper = queueHelper;
        
        // start playing the station, with the adswizz configuration if there is one
        if(adswizzConfiguration != null)
            stationPlayer.play(station, adswizzConfiguration);
        else
            stationPlayer.play(station);
        Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Playing Stream State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        MusicServiceState nextState = this;

        if (event instanceof StopEvent) {
            nextState = new StoppedState(stationPlayer, queueHelper);
        } else if (event instanceof InterruptionStartedEvent) {
            // Unlike the queue state, an interruption here does not keep the station, so resuming
            // from InterruptedState cannot rely on this state's station.
            nextState = new InterruptedState(stationPlayer, queueHelper);
        } else if (event instanceof StreamDisconnectedEvent) {
            // Reconnecting is given the station and adswizz configuration kept by this state
            // rather than a queue, with the queue helper for the states after it.
            nextState = new ReconnectingState(stationPlayer, station, adswizzConfiguration, queueHelper);
        } else if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent)event;
            // A queue in the PlayEvent wins over a station; a new stream state restarts playback
            // even for the same station.
            if (playEvent.getPlayQueueWithId() != null) {
                nextState = new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                nextState = new PlayingStreamState(stationPlayer, playEvent.getStation(),
                        playEvent.getAdswizzConfiguration(), queueHelper);
            }
        } else if (event instanceof FinishedEvent) {
            // Stream has ended
            nextState = new FinishedState(stationPlayer, queueHelper);
        }

        return nextState;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.PLAYING;
    }
}
