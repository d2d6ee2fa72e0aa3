package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

/**
 * Playback state that restarts the stream or the current queue item after a disconnect, up to
 * MAX_RETRIES times.
 */
public class ReconnectingState implements MusicServiceState {
	public static final int MAX_RETRIES = 5;
	private MusicPlayer stationPlayer;
	private PlayQueueWithId playQueueWithId;
	private QueueHelperInterface queueHelper; 
	private Station station;
	private AdswizzConfiguration conf;
	private int retries = 0;
	
	public ReconnectingState(MusicPlayer stationPlayer, PlayQueueWithId queue, QueueHelperInterface queueHelper) {
		this.stationPlayer = stationPlayer;
		this.playQueueWithId = queue;
		this.queueHelper = queueHelper;
		// Constructing this state restarts playback at once and counts that as the first retry.
		this.stationPlayer.stop(); 

		// With no current queue item nothing is replayed here, and a later disconnect ends in
		// ErrorState.
		if (queue.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
			PlayQueueItem item = queue.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
			stationPlayer.play(item.getPlaylistItem(),item.getAdswizzConfiguration());
		}
		this.retries = 1; 
		Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "ReconnectingState");
	}

	public ReconnectingState(MusicPlayer stationPlayer, Station station, AdswizzConfiguration conf, QueueHelperInterface queueHelper) {
		this.stationPlayer = stationPlayer;
		this.station = station;
		this.conf = conf;
		this.queueHelper = queueHelper;
		this.stationPlayer.stop();
		stationPlayer.play(station, conf);
		this.retries = 1; 
		Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "ReconnectingState");
	}



	@Override
	public MusicServiceState handleEvent(MusicServiceEvent event) {
		MusicServiceState result = this;
		if (event instanceof StopEvent) {
			result = new StoppedState(stationPlayer,queueHelper);
		} else 
			if (event instanceof StreamConnectedEvent) {
				result = playQueueWithId == null ?
					new PlayingStreamState(stationPlayer, station, conf, queueHelper) :
					new PlayingQueueState(stationPlayer, playQueueWithId, queueHelper); 
		} else if (event instanceof InterruptionStartedEvent) {
			result = new InterruptedState(stationPlayer, queueHelper);
		} else if (event instanceof StreamDisconnectedEvent) {
			// Retries begin at 1 and are checked before incrementing, so four reconnect attempts
			// follow disconnects, five with the constructor's, before ErrorState. A queue with no
			// current item has nothing to replay and ends there at once.
			if (this.retries >= MAX_RETRIES || (playQueueWithId != null
					&& !playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful())) {
				result = playQueueWithId != null ? 
						new ErrorState(stationPlayer, playQueueWithId, queueHelper) :
						new ErrorState(stationPlayer, station, conf, queueHelper);
			} else {
				// back off a little longer with each retry
				try {
					// Blocks the calling thread: 1 s before the second attempt, up to 4 s before
					// the fifth.
					Thread.sleep(this.retries * 1000);
				} catch (InterruptedException e) {
					// An interrupt during the wait abandons reconnecting and stops playback.
					return new StoppedState(stationPlayer, queueHelper);
				}
				this.retries++;
				stationPlayer.stop(); 
				if (playQueueWithId != null) {
					PlayQueueItem item = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
					stationPlayer.play(item.getPlaylistItem(),item.getAdswizzConfiguration());
				} else {
					stationPlayer.play(station, conf);
				}
			}
		} else if (event instanceof PlayEvent) {
			PlayEvent playEvent = (PlayEvent) event;
			result = playEvent.getPlayQueueWithId() != null ?
					new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper) :
					new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getAdswizzConfiguration(), queueHelper);
		}

		return result;
	}

	@Override
	public PlayerState getState() {
		return PlayerState.RECONNECTING;
	}

}
