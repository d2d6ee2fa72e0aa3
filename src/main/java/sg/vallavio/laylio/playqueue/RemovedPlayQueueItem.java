/*
 * Holds a removed PlayQueueItem and the position it had; both are set once in the constructor and
 * only read afterwards.
 */
package sg.vallavio.laylio.playqueue;

import sg.vallavio.audio.PlayQueueItem;

public class RemovedPlayQueueItem {
    private PlayQueueItem item;
    private int itemPosition;

    public RemovedPlayQueueItem(PlayQueueItem item, int itemPosition){
        this.item = item;
        this.itemPosition = itemPosition;
    }

    public PlayQueueItem getItem() {
        return item;
    }

    public int getItemPosition() {
        return itemPosition;
    }
}
