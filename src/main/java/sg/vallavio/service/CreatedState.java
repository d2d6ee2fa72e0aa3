/*
 * Initial state of the music service state machine: a PlayEvent moves to queue or stream playback,
 * a StopEvent moves to StoppedState, and any other event keeps this state.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class CreatedState implements MusicServiceState {

    private MusicPlayer stationPlayer;
    private QueueHelperInterface queueHelper;

    public CreatedState(MusicPlayer player, QueueHelperInterface queueHelper) {
        this.stationPlayer = player;
        this.queueHelper = queueHelper;
        Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "CreatedState");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        // Defaulting to this means unhandled events, such as CreateEvent, leave the state
        // unchanged.
        MusicServiceState nextState = this;

        if (event instanceof PlayEvent) {
            final PlayEvent playEvent = (PlayEvent) event;
            // A queue in the PlayEvent takes precedence; only when it is null are the event's
            // station and Adswizz configuration used to play a stream.
            if (playEvent.getPlayQueueWithId() != null) {
                nextState = new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                nextState = new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getAdswizzConfiguration(), queueHelper);
            }
        } else if (event instanceof StopEvent) {
            nextState = new StoppedState(stationPlayer, queueHelper);
        }

        return nextState;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.CREATED;
    }
}
