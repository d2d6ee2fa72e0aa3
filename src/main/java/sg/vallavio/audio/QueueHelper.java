/*
 * Applies queue changes and persists them. Each public method builds a new PlayQueue from the
 * queue the caller passes in and pushes it onto newPlayQueueSubject; most also return the new
 * queue or the new item. The constructor merges that subject with the stream of stored queues and
 * subscribes immediately. The subscriber writes an updated queue through the content provider
 * helper, under the stored queue's id, whenever it differs from the stored one.
 */
package sg.vallavio.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

//  QueueHelper.cueItemAndPlayNow() -> This updates the newPlayQueueSubject
//  QueueHelper.cueItemToNextInLine() -> This updates the newPlayQueueSubject
//  QueueHelper.addToEndOfQueue() -> This updates the newPlayQueueSubject
//  QueueHelper.playItemInQueue() -> This updates the newPlayQueueSubject
//  cueItemToNextInLine() and the single-item addToEndOfQueue() return the PlayQueueItem
//  that was created, whose UUID is generated in the PlayQueueItem constructor, so callers
//  have it before the observable is processed
public class QueueHelper implements QueueHelperInterface {

    /**
     * Reads and writes PlayQueue JSON through the content resolver, at the play-queue URI built
     * from the constructor's userId.
     */
    private ContentProviderHelper<PlayQueue> playQueueContentProviderHelper;
    /**
     * Pairs each new queue with the latest stored queue, as a Tuple2 of the new PlayQueue and the
     * PlayQueueWithId.
     */
    private Observable<Tuple2<PlayQueue, PlayQueueWithId>> playQueueToStoreObs;
    /**
     * A PublishSubject delivers only to its current subscribers, so the subscription must exist
     * before any method emits.
     */
    private PublishSubject<PlayQueue> newPlayQueueSubject;

    public QueueHelper(final Context context,
                       final String userId,
                       final Observable<PlayQueueWithId> storedPlayQueueObs) {
        playQueueContentProviderHelper = new ContentProviderHelper<>(
                context.getContentResolver(),
                RadioactiveContentProvider.getUserPlayQueueUri(userId),
                new PlayQueueJsonMarshaller()
        );
        newPlayQueueSubject = PublishSubject.create();
        playQueueToStoreObs = ObservableOps.mergeWithLatest(newPlayQueueSubject, storedPlayQueueObs);
        // Subscribed here, before the instance is returned to any caller, so no emitted queue is
        // missed.
        subscribeToPlayQueueToStoreObs();

    }

    /**
     * Each change works on the queue passed in, not on stored state, so a caller holding an older
     * queue emits a queue built from that older one.
     */
    public PlayQueue playItemInQueue(PlayQueue playQueue, String id) {
        PlayQueue newPlayQueue = playQueue.playItemInQueue(id);
        newPlayQueueSubject.onNext(newPlayQueue);
        return newPlayQueue;
    }

    // Adds to queue and sets to current item
    public PlayQueue cueItemAndPlayNow(PlayQueue playQueue, PlaylistItem playlist, AdswizzConfiguration adswizzConfiguration) {
        // A fresh UUID is made on every call, so playing the same playlist item again adds a
        // second entry instead of jumping to the first.
        PlayQueueItem playQueueItem = new PlayQueueItem(playlist, adswizzConfiguration);
        PlayQueue newPlayQueue = playQueue.addToQueue(playQueueItem);
        newPlayQueueSubject.onNext(newPlayQueue);
        return newPlayQueue;
    }

    //Adds right next to current song
    public PlayQueueItem cueItemToNextInLine(PlayQueue playQueue, PlaylistItem playlist, AdswizzConfiguration adswizzConfiguration) {
        PlayQueueItem playQueueItem = new PlayQueueItem(playlist, adswizzConfiguration);
        PlayQueue newPlayQueue = playQueue.addToNextInLine(playQueueItem);
        newPlayQueueSubject.onNext(newPlayQueue);
        return playQueueItem;
    }

    // Adds to back of queue
    public PlayQueueItem addToEndOfQueue(PlayQueue playQueue, PlaylistItem playlistItem, AdswizzConfiguration adswizzConfiguration) {
        PlayQueueItem playQueueItem = new PlayQueueItem(playlistItem, adswizzConfiguration);
        PlayQueue newPlayQueue = playQueue.addToEndOfQueue(playQueueItem);
        newPlayQueueSubject.onNext(newPlayQueue);
        return playQueueItem;
    }

    // Adds to back of queue, in playlist order
    public PlayQueue addToEndOfQueue(PlayQueue playQueue, List<PlaylistItem> playlistItems, AdswizzConfiguration adswizzConfiguration) {
        // Every playlist item gets its own entry and UUID, and all of them share one
        // configuration.
        List<PlayQueueItem> playQueueItems = new ArrayList<>();
        for (PlaylistItem playlistItem : playlistItems) {
            playQueueItems.add(new PlayQueueItem(playlistItem, adswizzConfiguration));
        }
        PlayQueue newPlayQueue = playQueue.addToEndOfQueue(playQueueItems);
        newPlayQueueSubject.onNext(newPlayQueue);
        return newPlayQueue;
    }


    /**
     * The new queue is not returned; it only reaches the store path through the subject.
     */
    public void moveToPosition(PlayQueue playQueue, PlayQueueItem playQueueItem, int destinationPos) {
        final PlayQueue newPlayQueue = playQueue.moveToPosition(destinationPos, playQueueItem);
        newPlayQueueSubject.onNext(newPlayQueue);
    }


    public void removeFromQueue(PlayQueue playQueue, PlayQueueItem playQueueItem) {
        final PlayQueue newPlayQueue = playQueue.removeFromQueue(playQueueItem.getId());
        newPlayQueueSubject.onNext(newPlayQueue);
    }

    /**
     * The argument is used only to call clearQueue, which ignores its contents and yields an empty
     * queue.
     */
    public void clearQueue(PlayQueue playQueue) {
        final PlayQueue newPlayQueue = playQueue.clearQueue();
        newPlayQueueSubject.onNext(newPlayQueue);
    }

    @Override
    public void writeQueueToDB(String userId, PlayQueue playQueue) {
        playQueueContentProviderHelper.store(userId, playQueue);
    }

    private void subscribeToPlayQueueToStoreObs() {
        playQueueToStoreObs.subscribe(new LoggingSubscriber<Tuple2<PlayQueue, PlayQueueWithId>>("PlayQueueToStoreObs") {
            @Override
            public void onNext(Tuple2<PlayQueue, PlayQueueWithId> updatedPlayQueueTuple) {
                final PlayQueue updatedPlayQueue = updatedPlayQueueTuple.getA();
                final PlayQueueWithId currentPlayQueueWithId = updatedPlayQueueTuple.getB();
                // Skips the write when the new queue equals the stored one under PlayQueue.equals,
                // which compares the items and the current id, so an unchanged queue is not
                // rewritten.
                if(!currentPlayQueueWithId.getPlayQueue().equals(updatedPlayQueue)) {
                    writeQueueToDB(currentPlayQueueWithId.getId(), updatedPlayQueue);
                }
            }

        });
    }
}
