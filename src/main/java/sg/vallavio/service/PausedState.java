/*
 * Represents queue playback that is paused. Its constructor pauses the shared player on the
 * queue's current item. A play event moves to queue or stream playback. Stop moves to the stopped
 * state. Resume restarts the stored queue. A queue update builds a fresh paused state, which
 * pauses again on the new queue's current item. Any other event returns this instance.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class PausedState implements MusicServiceState {
   private MusicPlayer musicPlayer;
   private QueueHelperInterface queueHelper;
   private PlayQueueWithId playQueueWithId;

   public PausedState(MusicPlayer musicPlayer, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelper) {
      this.musicPlayer = musicPlayer;
      this.playQueueWithId = playQueueWithId;
      this.queueHelper = queueHelper;

      // playQueueWithId must be non-null. If no current item is available, the player is not
      // paused, yet the paused state is still entered.
      if (playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
         PlayQueueItem playQueueItem = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
         musicPlayer.pause(playQueueItem.getPlaylistItem(), playQueueItem.getAdswizzConfiguration());
      }

      Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Paused State");
   }

   public MusicServiceState handleEvent(MusicServiceEvent playerEvent) {
      MusicServiceState newState = this;
      if (playerEvent instanceof PlayEvent) {
         PlayEvent activeMusicPlayerEvent = (PlayEvent)playerEvent;
         if (activeMusicPlayerEvent.getPlayQueueWithId() != null) {
            newState = new PlayingQueueState(musicPlayer, activeMusicPlayerEvent.getPlayQueueWithId(), queueHelper);
         } else {
            newState = new PlayingStreamState(musicPlayer, activeMusicPlayerEvent.getStation(), activeMusicPlayerEvent.getAdswizzConfiguration(), queueHelper);
         }
      } else if (playerEvent instanceof StopEvent) {
         newState = new StoppedState(musicPlayer, queueHelper);
      } else if (playerEvent instanceof ResumeEvent) {
         // Resume uses the queue held since construction, not one from the event.
         newState = new PlayingQueueState(musicPlayer, playQueueWithId, queueHelper);
      } else if (playerEvent instanceof UpdateQueueEvent) {
         UpdateQueueEvent updateQueueEvent = (UpdateQueueEvent)playerEvent;
         // Replacing the queue stays paused; the new constructor pauses on that queue's current
         // item.
         newState = new PausedState(musicPlayer, updateQueueEvent.getPlayQueueWithId(), queueHelper);
      }

      return newState;
   }

   public PlayerState getState() {
      return PlayerState.PAUSED;
   }
}
