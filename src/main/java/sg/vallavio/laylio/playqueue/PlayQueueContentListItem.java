package sg.vallavio.laylio.playqueue;

import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.laylio.DownloadSign;

/**
 * One row of the play queue list: a queue item and its download state, fixed at construction.
 */
public class PlayQueueContentListItem {
    private PlayQueueItem playQueueItem;
    private DownloadSign downloadSign;

    /**
     * Neither argument is checked; the row keeps exactly what it is given, including null, and
     * never changes it afterwards.
     */
    public PlayQueueContentListItem(PlayQueueItem playQueueItem, DownloadSign downloadSign) {
        this.playQueueItem = playQueueItem;
        this.downloadSign = downloadSign;
    }

    public PlayQueueItem getPlayQueueItem() {
        return playQueueItem;
    }

    public DownloadSign getDownloadSign() {
        return downloadSign;
    }
}
