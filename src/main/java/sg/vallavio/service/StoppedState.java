/*
 * A state that stops the player on entry and leaves only on a play event.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class StoppedState implements MusicServiceState {
	private MusicPlayer stationPlayer;
	private QueueHelperInterface queueHelper;


	public StoppedState(MusicPlayer stationPlayer, QueueHelperInterface queueHelper) {
		this.stationPlayer = stationPlayer;
		this.queueHelper = queueHelper;
		// The player is stopped as soon as this state is built, so the state is entered with
		// playback already halted.
		stationPlayer.stop();
		Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Stopped State");
	}

	@Override
	public MusicServiceState handleEvent(MusicServiceEvent event) {
		MusicServiceState result = this;
		// Every event other than PlayEvent, including a repeated stop, keeps this same instance.
		if (event instanceof PlayEvent) { 
			PlayEvent playEvent = ((PlayEvent) event);
			// Queue playback is chosen only when there is no station and a queue is present; every
			// other case, including both being null, goes to stream playback.
			if (playEvent.getStation() == null && playEvent.getPlayQueueWithId() != null) {
				result = new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
			} else
				result = new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getAdswizzConfiguration(), queueHelper);
		}
		return result;
	}

	@Override
	public PlayerState getState() {
		return PlayerState.STOPPED;
	}

}
