/*
 * Carries a list entry removed from the play queue together with the position it held; the
 * adapter's removed-item stream emits it and the activity pairs it with the current queue.
 */
package sg.vallavio.laylio.playqueue;

public class RemovedPlayQueueContentListItem {
    private PlayQueueContentListItem removedPlayQueueContentListItem;
    private int itemPosition;

    public RemovedPlayQueueContentListItem(PlayQueueContentListItem removedPlayQueueContentListItem, int itemPosition){
        this.removedPlayQueueContentListItem = removedPlayQueueContentListItem;
        this.itemPosition = itemPosition;
    }

    public PlayQueueContentListItem getRemovedPlayQueueContentListItem() {
        return removedPlayQueueContentListItem;
    }

    public int getItemPosition() {
        return itemPosition;
    }
}
