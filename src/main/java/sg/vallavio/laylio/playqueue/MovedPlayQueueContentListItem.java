/*
 * Carries one step of a play queue drag from PlayQueueAdapter.onItemMove to the subscribers of its
 * moved stream.
 */
package sg.vallavio.laylio.playqueue;

/**
 * A dragged list row and the position it was dropped at.
 */
public class MovedPlayQueueContentListItem {
    private PlayQueueContentListItem playQueueContentListItem;
    /**
     * An index into the adapter's list after this step; in a drag of several steps, only the last
     * event's value is where the row stays.
     */
    private int newPosition;

    public MovedPlayQueueContentListItem(PlayQueueContentListItem playQueueContentListItem, int newPosition) {
        this.playQueueContentListItem = playQueueContentListItem;
        this.newPosition = newPosition;
    }

    public PlayQueueContentListItem getPlayQueueContentListItem() {
        return playQueueContentListItem;
    }

    public int getNewPosition() {
        return newPosition;
    }
}
