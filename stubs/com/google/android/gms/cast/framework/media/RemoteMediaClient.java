package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaQueueItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' cast framework RemoteMediaClient. It plays the part of the
 * receiver: it keeps the loaded queue, the current item and the player state, gives queued items
 * their ids, and after each request publishes a new {@link MediaStatus} to the registered
 * listeners. The custom data arguments are not used.
 */
public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int currentItemId;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int nextItemId = 1;
    private MediaStatus mediaStatus;

    /**
     * The queue becomes the one media item, which starts playing.
     */
    public void load(MediaInfo mediaInfo) {
        queueLoad(new MediaQueueItem[]{new MediaQueueItem(mediaInfo, 0)}, 0, 0, null);
    }

    /**
     * The queue becomes the given items and the one at startIndex starts playing. The repeat
     * mode is not used.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode,
            JSONObject customData) {
        // Real requests return a PendingResult and status comes back later from the receiver; here
        // nothing is returned and listeners run before return.
        notifySendingRequest();
        List<MediaQueueItem> loaded = new ArrayList<>();
        for (MediaQueueItem item : items) {
            loaded.add(enqueue(item));
        }
        currentItemId = loaded.get(startIndex).getItemId();
        queue.clear();
        queue.addAll(loaded);
        playerState = MediaStatus.PLAYER_STATE_PLAYING;
        publishStatus(true, true);
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
        queueInsertItems(new MediaQueueItem[]{item}, 0, customData);
    }

    /**
     * The items go before the item with the given id, or to the end of the queue when no item has
     * that id (0 is no item id).
     */
    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId,
            JSONObject customData) {
        notifySendingRequest();
        int index = indexOf(insertBeforeItemId);
        if (index < 0) {
            index = queue.size();
        }
        for (MediaQueueItem item : items) {
            queue.add(index++, enqueue(item));
        }
        publishStatus(false, true);
    }

    public void queueRemoveItem(int itemId, JSONObject customData) {
        queueRemoveItems(new int[]{itemId}, customData);
    }

    /**
     * When the current item is removed, the item that followed it becomes current; when none
     * followed, the player goes idle.
     */
    public void queueRemoveItems(int[] itemIds, JSONObject customData) {
        notifySendingRequest();
        int currentIndex = indexOf(currentItemId);
        for (int itemId : itemIds) {
            int index = indexOf(itemId);
            if (index >= 0) {
                queue.remove(index);
                if (index < currentIndex) {
                    currentIndex--;
                }
            }
        }
        boolean currentItemChanged = indexOf(currentItemId) < 0 && currentIndex >= 0;
        if (currentItemChanged) {
            if (currentIndex < queue.size()) {
                currentItemId = queue.get(currentIndex).getItemId();
            } else {
                currentItemId = 0;
                playerState = MediaStatus.PLAYER_STATE_IDLE;
            }
        }
        publishStatus(currentItemChanged, true);
    }

    /**
     * An index past the end of the queue moves the item to the end.
     */
    public void queueMoveItemToNewIndex(int itemId, int newIndex, JSONObject customData) {
        notifySendingRequest();
        MediaQueueItem item = queue.remove(indexOf(itemId));
        queue.add(Math.min(newIndex, queue.size()), item);
        publishStatus(false, true);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void pause() {
        changePlayerState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    /**
     * The player goes idle and keeps its current item.
     */
    public void stop() {
        changePlayerState(MediaStatus.PLAYER_STATE_IDLE);
    }

    public void play() {
        changePlayerState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    /**
     * Null until media has been loaded.
     */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    /**
     * The media of the current item.
     */
    public MediaInfo getMediaInfo() {
        MediaQueueItem currentItem = getCurrentItem();
        return currentItem != null ? currentItem.getMedia() : null;
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * Null when no item is current.
     */
    public MediaQueueItem getCurrentItem() {
        int index = indexOf(currentItemId);
        return index >= 0 ? queue.get(index) : null;
    }

    /**
     * With no current item there is no media to play, pause or stop, and the request does
     * nothing.
     */
    private void changePlayerState(int newPlayerState) {
        if (getCurrentItem() != null) {
            notifySendingRequest();
            playerState = newPlayerState;
            publishStatus(false, false);
        }
    }

    private MediaQueueItem enqueue(MediaQueueItem item) {
        return new MediaQueueItem(item.getMedia(), nextItemId++);
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private void notifySendingRequest() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
    }

    private void publishStatus(boolean metadataChanged, boolean queueChanged) {
        mediaStatus = new MediaStatus(playerState, queue);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
            if (metadataChanged) {
                listener.onMetadataUpdated();
            }
            if (queueChanged) {
                listener.onQueueStatusUpdated();
            }
        }
    }

    /**
     * Stand-in for RemoteMediaClient.Listener. This stand-in has no preloading and no ad breaks,
     * so it never calls onPreloadStatusUpdated or onAdBreakStatusUpdated.
     */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
