/*
 * Holds an ordered, immutable list of queue items together with the id of the current item, where
 * an empty string means nothing is current. Every change returns a new PlayQueue built from a
 * mutable copy of the list and leaves this one untouched. Items are looked up by their id and
 * positioned with indexOf. Equality over both the items and the current id lets callers detect
 * whether a change altered anything.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.Validatable;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;
import sg.vallavio.utils.UnmodifiableList;

public class PlayQueue implements Serializable, Validatable {

    private static final long serialVersionUID = 3881208965672885386L;
    private final UnmodifiableList<PlayQueueItem> queueItems;
    /**
     * An empty string means no current item; the constructor refuses null.
     */
    private final String currentPlayingItemId;

    public PlayQueue() {
        this("", new ArrayList<PlayQueueItem>());
    }

    public PlayQueue(String currentPlayingItemId, Iterable<PlayQueueItem> queueItems) {
        if(currentPlayingItemId==null) throw new IllegalArgumentException("Cannot instantiate currentPlayingItemId with null");
        this.queueItems = new UnmodifiableList<PlayQueueItem>(queueItems);
        this.currentPlayingItemId = currentPlayingItemId;
    }

    public synchronized Result<PlayQueueItem> getItemById(String id) {
        Result<PlayQueueItem> result =  new Failure<>();
        for (PlayQueueItem item : queueItems) {
            if (item.getId().equals(id)) {
                result = new Success<>(item);
                break;
            }
        }
        return result;
    }

    /**
     * Looks up the id and takes the item one position later. Example: in [A, B, C] the next item
     * after B is C, while the next after C would be position 3, which equals the size, so it fails
     * just as an unknown id does.
     */
    public synchronized Result<PlayQueueItem> getNextItem(String itemId) {
        if (getItemById(itemId).isSuccessful()) {
            int nextPos = queueItems.indexOf(getItemById(itemId).get()) + 1;
            if (nextPos < queueItems.size()) {
                return new Success<>(queueItems.get(nextPos));
            }
        }
        return new Failure<>();
    }

    /**
     * Fails for the first item, where the position would be -1, and for unknown ids.
     */
    public synchronized Result<PlayQueueItem> getPreviousItem(String itemId) {
        if (getItemById(itemId).isSuccessful()) {
            int previousPos = queueItems.indexOf(getItemById(itemId).get()) - 1;
            if (previousPos >= 0 && previousPos < queueItems.size()) {
                return new Success<>(queueItems.get(previousPos));
            }
        }
        return new Failure<>();
    }

    /**
     * An unknown id keeps the current item, and the new queue gets the same items unchanged.
     */
    public synchronized PlayQueue playItemInQueue(String id) {
        PlayQueue newPlayQueue;
        if (getItemById(id).isSuccessful()) {
            newPlayQueue = new PlayQueue(id, queueItems);
        } else {
            newPlayQueue = new PlayQueue(currentPlayingItemId, queueItems);
        }
        return newPlayQueue;
    }

    /**
     * Inserts the item right after the current one and makes it current. Example: [A, B, C] with A
     * current becomes [A, X, B, C] with X current. When the current item is last, or no item
     * matches the current id, getNextItem fails and the item is appended; for a last current item,
     * that is also the spot right after it.
     */
    public synchronized PlayQueue addToQueue(final PlayQueueItem playQueueItem) {
        ArrayList<PlayQueueItem> newQueueItems = queueItems.toMutable();
        PlayQueue newPlayQueue;
        if (getNextItem(currentPlayingItemId).isSuccessful()) {
            int currentPos = queueItems.indexOf(getItemById(currentPlayingItemId).get());

            /*
            In the case that we add playQueueItem at index i
            then val.index of the old playQueueItem at i is i+1
            |---------------|-------|-------|-------|...|
            | index         | 0     | 1     | 2     |   |
            | val(playQueue)| 1111  | 2222  | 3333  |   |
            |---------------|-------|------|--------|...|
             */
            newQueueItems.add(currentPos + 1, playQueueItem);
        } else {
            newQueueItems.add(playQueueItem);
        }
        newPlayQueue = new PlayQueue(playQueueItem.getId(), newQueueItems);
        return newPlayQueue;
    }

    /**
     * Inserts right after the current item but keeps the current id. Example: [A, B, C] with B
     * current becomes [A, B, X, C]. An empty queue or an empty current id appends the item
     * instead, and clearing the flag prevents a second insert.
     */
    public synchronized PlayQueue addToNextInLine(final PlayQueueItem playQueueItem) {
        boolean isSomethingPlaying = true;
        ArrayList<PlayQueueItem> newQueueItems = queueItems.toMutable();
        PlayQueue newPlayQueue;
        if (newQueueItems.isEmpty()) {
            newQueueItems.add(playQueueItem);
            isSomethingPlaying = false;
        } else if(currentPlayingItemId == null || currentPlayingItemId.isEmpty()){
            newQueueItems.add(playQueueItem);
            isSomethingPlaying = !isSomethingPlaying;
        }

        if (isSomethingPlaying) {
            int currentPos = queueItems.indexOf(getItemById(currentPlayingItemId).get());

            /*
            In the case that we add playQueueItem at index i
            then val.index of the old playQueueItem at i is i+1
            |---------------|-------|-------|-------|...|
            | index         | 0     | 1     | 2     |   |
            | val(playQueue)| 1111  | 2222  | 3333  |   |
            |---------------|-------|------|--------|...|
             */
            newQueueItems.add(currentPos + 1, playQueueItem);
        }
        newPlayQueue = new PlayQueue(currentPlayingItemId, newQueueItems);
        return newPlayQueue;
    }

    public synchronized PlayQueue addToEndOfQueue(final PlayQueueItem playQueueItem) {
        ArrayList<PlayQueueItem> newQueueItems = queueItems.toMutable();
        newQueueItems.add(playQueueItem);
        return new PlayQueue(currentPlayingItemId, newQueueItems);
    }

    /**
     * Appends the items in list order and keeps the current id.
     */
    public synchronized PlayQueue addToEndOfQueue(List<PlayQueueItem> playQueueItems) {
        ArrayList<PlayQueueItem> newQueueItems = queueItems.toMutable();
        for (PlayQueueItem playQueueItem : playQueueItems) {
            newQueueItems.add(playQueueItem);
        }
        return new PlayQueue(currentPlayingItemId, newQueueItems);
    }

    /**
     * Removing the current item moves the current id to the item after it, or to the empty string
     * when it was last or alone. Example: [A, B, C] with B current gives [A, C] with C current,
     * and removing C then gives [A] with no current item. An unknown id yields an equal copy.
     */
    public synchronized PlayQueue removeFromQueue(String id) {
        ArrayList<PlayQueueItem> newQueueItems = queueItems.toMutable();
        String newCurrentSongItemId = currentPlayingItemId;
        if (getItemById(id).isSuccessful()) {
            if (id.equals(currentPlayingItemId)) {
                if (newQueueItems.size() > 1) {
                    if (getNextItem(id).isSuccessful()) {
                        newCurrentSongItemId = getNextItem(id).get().getId();
                    } else {
                        newCurrentSongItemId = "";
                    }
                } else {
                    newCurrentSongItemId = "";
                }
            }
            int pos = queueItems.indexOf(getItemById(id).get());
            newQueueItems.remove(pos);
        }
        return new PlayQueue(newCurrentSongItemId, newQueueItems);
    }

    /**
     * Ignores this queue's contents and returns an empty queue with no current item.
     */
    public synchronized PlayQueue clearQueue() {
        return new PlayQueue();
    }

    /**
     * destinationPos is an index into the list after the item has been taken out. Example: moving
     * A in [A, B, C] to position 2 first removes it, giving [B, C], then inserts it at 2, giving
     * [B, C, A]. The item must be in the queue, where it is located with indexOf.
     */
    public synchronized PlayQueue moveToPosition(int destinationPos, final PlayQueueItem playQueueItem) {
        ArrayList<PlayQueueItem> newQueueItems = queueItems.toMutable();
        int sourcePos = queueItems.indexOf(playQueueItem);
        newQueueItems.remove(sourcePos);
        newQueueItems.add(destinationPos, playQueueItem);
        return new PlayQueue(currentPlayingItemId, newQueueItems);
    }

    public synchronized String getCurrentPlayingItemId() {
        return currentPlayingItemId;
    }

    public Result<PlayQueueItem> getCurrentPlayingPlayQueueItem() {
        return getItemById(getCurrentPlayingItemId() );
    }

    public PlayQueueItem get(int index) {
        return queueItems.get(index);
    }

    public int size() {
        return queueItems.size();
    }

    public UnmodifiableList<PlayQueueItem> getQueueItems() {
        return queueItems;
    }

    /**
     * Compares both the items and the current id; QueueHelper relies on this to skip storing a
     * queue that equals the stored one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayQueue playQueue = (PlayQueue) o;

        if (queueItems != null ? !queueItems.equals(playQueue.queueItems) : playQueue.queueItems != null) return false;
        return currentPlayingItemId != null ? currentPlayingItemId.equals(playQueue.currentPlayingItemId) : playQueue.currentPlayingItemId == null;

    }

    @Override
    public int hashCode() {
        int result = queueItems != null ? queueItems.hashCode() : 0;
        result = 31 * result + (currentPlayingItemId != null ? currentPlayingItemId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
