/*
 * Plays a saved queue one item at a time: building this state starts the queue's current item on
 * the shared player, and handleEvent turns each incoming event into the next state object. When an
 * item finishes, it moves the queue to the next item, stores that queue under the same id, and
 * builds a fresh playing state so the constructor starts the new item. With no next item, it moves
 * to the finished state. Events it does not match leave this same state in place.
 */
package sg.vallavio.service;

import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.utils.Result;

/**
 *  Playing the items of a queue one after another.
 *  When an item finishes, the next item of the queue is played, or the
 *  state becomes finished if there is none.
 */
public class PlayingQueueState implements MusicServiceState {

    private MusicPlayer musicPlayer;
    private PlayQueueWithId playQueueWithId;
    private QueueHelperInterface queueHelper;

    /**
     * Instantiate a state that is currently playing a queue, starting with the
     * queue's current playing item
     */
    public PlayingQueueState(MusicPlayer musicPlayer, PlayQueueWithId playQueueWithId,
            QueueHelperInterface queueHelper) {
        this.musicPlayer = musicPlayer;
        this.playQueueWithId = playQueueWithId;
        this.queueHelper = queueHelper;
        
        // If the queue has no current item, the result is unsuccessful and nothing is started
        // here.
        Result<PlayQueueItem> itemRes = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem();
        if (itemRes.isSuccessful()) {
            PlayQueueItem item = itemRes.get();
            musicPlayer.play(item.getPlaylistItem(), item.getAdswizzConfiguration());
        }
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        // Unmatched events return this instance, so playback carries on untouched.
        MusicServiceState nextState = this;

        if (event instanceof StopEvent) {
            nextState = new StoppedState(musicPlayer, queueHelper);
        } else if (event instanceof InterruptionStartedEvent) {
            // Interruption and pause both hand the current queue to the paused state, which keeps
            // the queue and its id.
            nextState = new PausedState(musicPlayer, playQueueWithId, queueHelper);
        } else if (event instanceof StreamDisconnectedEvent) {
            nextState = new ReconnectingState(musicPlayer, playQueueWithId, queueHelper);
        } else if (event instanceof PauseEvent) {
            nextState = new PausedState(musicPlayer, playQueueWithId, queueHelper);
        } else if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent)event;
            // A queue in the event takes precedence; only when it is null are the event's station
            // and adswizz configuration used to start a stream.
            if (playEvent.getPlayQueueWithId() != null) {
                nextState = new PlayingQueueState(musicPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                nextState = new PlayingStreamState(musicPlayer, playEvent.getStation(),
                        playEvent.getAdswizzConfiguration(), queueHelper);
            }
        } else if (event instanceof FinishedEvent) {

            PlayQueue queue = playQueueWithId.getPlayQueue();
            Result<PlayQueueItem> res = queue.getNextItem(
                    queue.getCurrentPlayingItemId());

            if (res.isSuccessful()) {
                PlayQueueItem item = res.get();
                // The queue marked at the next item is written under the same id before the new
                // state is built, so the stored copy matches the item the constructor then plays.
                PlayQueue newQueue = queue.playItemInQueue(item.getId());
                PlayQueueWithId newPlayQueueWithId = new PlayQueueWithId(
                        playQueueWithId.getId(), newQueue);
                queueHelper.writeQueueToDB(
                        newPlayQueueWithId.getId(),
                        newPlayQueueWithId.getPlayQueue());
                nextState = new PlayingQueueState(musicPlayer, newPlayQueueWithId, queueHelper);
            } else {
                nextState = new FinishedState(musicPlayer, queueHelper);
            }

        } else if (event instanceof UpdateQueueEvent) {
            UpdateQueueEvent updateQueueEvent = (UpdateQueueEvent)event;
            PlayQueueWithId newPlayQueueWithId = updateQueueEvent.getPlayQueueWithId();

            // An empty current item id means the updated queue has nothing to play, so playback
            // finishes. Otherwise the rebuilt state calls play again, even for the item already
            // playing.
            if (!newPlayQueueWithId.getPlayQueue().getCurrentPlayingItemId().isEmpty()) {
                nextState = new PlayingQueueState(musicPlayer, newPlayQueueWithId, queueHelper);
            } else {
                nextState = new FinishedState(musicPlayer, queueHelper);
            }
        }

        return nextState;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.PLAYING;
    }
}
