/*
 * Playback error state. Each constructor stops the player at once and remembers what was playing:
 * either a station with its Adswizz configuration or a queue. A StreamConnectedEvent resumes that
 * remembered item, a new PlayEvent starts whatever it carries, a StopEvent moves to StoppedState,
 * and any other event keeps this state.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

public class ErrorState implements MusicServiceState {
    private MusicPlayer stationPlayer;
    private QueueHelperInterface queueHelper;

    private Station station;
    private AdswizzConfiguration configuration;

    /**
     * Null when the station constructor was used; handleEvent checks it to choose between resuming
     * a queue and resuming a stream.
     */
    private PlayQueueWithId playQueueWithId;

    /**
     * Use this if there is a valid playing stream
     * @param player
     * @param station
     * @param queueHelper
     */
    public ErrorState(MusicPlayer player, Station station, AdswizzConfiguration configuration,
            QueueHelperInterface queueHelper) {
        this.stationPlayer = player;
        this.station = station;
        this.configuration = configuration;
        this.queueHelper = queueHelper;
        // Stopping here means that entering this state is enough to halt playback.
        stationPlayer.stop();
        Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Error State");
    }

    /**
     * Use this if there is a valid queue
     * @param player
     * @param playQueueWithId
     * @param queueHelper
     */
    public ErrorState(MusicPlayer player, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelper) {
        this.stationPlayer = player;
        this.playQueueWithId = playQueueWithId;
        this.queueHelper = queueHelper;
        stationPlayer.stop();
        Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Error State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        MusicServiceState nextState = this;
        // A PlayEvent is handled as in CreatedState: its queue wins when non-null, and otherwise
        // its station and configuration are played.
        if (event instanceof PlayEvent) {
            final PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null) {
                nextState = new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                nextState = new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getAdswizzConfiguration(), queueHelper);
            }
        } else if (event instanceof StreamConnectedEvent) {

            // After the stream constructor, the queue is null, so the station and configuration
            // are replayed.
            if (playQueueWithId != null) {
                nextState = new PlayingQueueState(stationPlayer, playQueueWithId, queueHelper);
            } else {
                nextState = new PlayingStreamState(stationPlayer, station, configuration, queueHelper);
            }

        } else if (event instanceof StopEvent) {
            nextState = new StoppedState(stationPlayer, queueHelper);
        }

        return nextState;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.ERROR;
    }
}
