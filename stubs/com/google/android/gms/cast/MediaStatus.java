package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' cast MediaStatus: the player state and queue
 * of the receiver at one moment.
 */
public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int playerState;
    private final List<MediaQueueItem> queueItems;

    /**
     * Used by the receiver stand-in; the status keeps its own copy of the queue.
     */
    public MediaStatus(int playerState, List<MediaQueueItem> queueItems) {
        this.playerState = playerState;
        this.queueItems = Collections.unmodifiableList(new ArrayList<>(queueItems));
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * The item at the given index of the queue.
     */
    public MediaQueueItem getQueueItem(int index) {
        // An index out of range throws here; Play services' MediaStatus gives null.
        return queueItems.get(index);
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getQueueItemCount() {
        return queueItems.size();
    }
}
