/*
 * Represents the state entered when playback is interrupted. Constructing it stops the shared
 * player. It leaves the state only on a play request or when the interruption ends; it builds a
 * queue state if the event carries a queue, and a stream state otherwise.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class InterruptedState implements MusicServiceState {
   private MusicPlayer stationPlayer;
   private QueueHelperInterface queueHelper;

   public InterruptedState(MusicPlayer stationPlayer, QueueHelperInterface queueHelper) {
      this.stationPlayer = stationPlayer;
      this.queueHelper = queueHelper;

      // Stopping happens in the constructor, so merely creating this state halts the player.
      stationPlayer.stop();
      Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Interrupted State");
   }

   public MusicServiceState handleEvent(MusicServiceEvent playerEvent) {
      MusicServiceState newState = this;
      // Any other event, such as pause or stop, returns this same instance and is ignored while
      // interrupted.
      if (playerEvent instanceof PlayEvent) {
         PlayEvent activeMusicPlayerEvent = (PlayEvent)playerEvent;
         // The queue takes precedence; the stream branch runs whenever the queue is null, even if
         // the station is null too.
         if (activeMusicPlayerEvent.getPlayQueueWithId() != null) {
            newState = new PlayingQueueState(stationPlayer, activeMusicPlayerEvent.getPlayQueueWithId(), queueHelper);
         } else {
            // play radio station
            newState = new PlayingStreamState(stationPlayer, activeMusicPlayerEvent.getStation(), activeMusicPlayerEvent.getAdswizzConfiguration(), queueHelper);
         }
      } else if (playerEvent instanceof InterruptionFinishedEvent) {
         // Resumption follows the same queue-first rule as a play request.
         InterruptionFinishedEvent interruptionFinishedEvent = (InterruptionFinishedEvent)playerEvent;
         if (interruptionFinishedEvent.getPlayQueueWithId() != null) {
            newState = new PlayingQueueState(stationPlayer, interruptionFinishedEvent.getPlayQueueWithId(), queueHelper);
         } else {
            newState = new PlayingStreamState(stationPlayer, interruptionFinishedEvent.getStation(), interruptionFinishedEvent.getAdswizzConfiguration(), queueHelper);
         }
      }

      return newState;
   }

   public PlayerState getState() {
      return PlayerState.INTERRUPTED;
   }
}
