package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.k;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' cast framework RemoteMediaClient (obfuscated name g). It plays
 * the part of the receiver: it keeps the loaded queue, the current item and the player state,
 * gives queued items their ids, and after each request publishes a new {@link MediaStatus} to the
 * registered listeners. The custom data arguments are not used.
 */
public class g {
    private final List<a_2> listeners = new ArrayList<>();
    private final List<k> queue = new ArrayList<>();
    private int currentItemId;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int nextItemId = 1;
    private MediaStatus mediaStatus;

    /**
     * load: the queue becomes the one media item, which starts playing.
     */
    public void a(MediaInfo mediaInfo) {
        a(new k[]{new k(mediaInfo, 0)}, 0, 0, null);
    }

    /**
     * queueLoad: the queue becomes the given items and the one at startIndex starts playing. The
     * repeat mode is not used.
     */
    public void a(k[] items, int startIndex, int repeatMode, JSONObject customData) {
        notifySendingRequest();
        List<k> loaded = new ArrayList<>();
        for (k item : items) {
            loaded.add(enqueue(item));
        }
        currentItemId = loaded.get(startIndex).b();
        queue.clear();
        queue.addAll(loaded);
        playerState = MediaStatus.PLAYER_STATE_PLAYING;
        publishStatus(true, true);
    }

    /**
     * queueAppendItem.
     */
    public void a(k item, JSONObject customData) {
        a(new k[]{item}, 0, customData);
    }

    /**
     * queueInsertItems: the items go before the item with the given id, or to the end of the queue
     * when no item has that id (0 is no item id).
     */
    public void a(k[] items, int insertBeforeItemId, JSONObject customData) {
        notifySendingRequest();
        int index = indexOf(insertBeforeItemId);
        if (index < 0) {
            index = queue.size();
        }
        for (k item : items) {
            queue.add(index++, enqueue(item));
        }
        publishStatus(false, true);
    }

    /**
     * queueRemoveItem.
     */
    public void a(int itemId, JSONObject customData) {
        a(new int[]{itemId}, customData);
    }

    /**
     * queueRemoveItems: when the current item is removed, the item that followed it becomes
     * current; when none followed, the player goes idle.
     */
    public void a(int[] itemIds, JSONObject customData) {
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
                currentItemId = queue.get(currentIndex).b();
            } else {
                currentItemId = 0;
                playerState = MediaStatus.PLAYER_STATE_IDLE;
            }
        }
        publishStatus(currentItemChanged, true);
    }

    /**
     * queueMoveItemToNewIndex: an index past the end of the queue moves the item to the end.
     */
    public void a(int itemId, int newIndex, JSONObject customData) {
        notifySendingRequest();
        k item = queue.remove(indexOf(itemId));
        queue.add(Math.min(newIndex, queue.size()), item);
        publishStatus(false, true);
    }

    /**
     * addListener.
     */
    public void a(a_2 listener) {
        listeners.add(listener);
    }

    /**
     * removeListener.
     */
    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    /**
     * pause.
     */
    public void b() {
        changePlayerState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    /**
     * stop: the player goes idle and keeps its current item.
     */
    public void c() {
        changePlayerState(MediaStatus.PLAYER_STATE_IDLE);
    }

    /**
     * play.
     */
    public void d() {
        changePlayerState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    /**
     * getMediaStatus: null until media has been loaded.
     */
    public MediaStatus h() {
        return mediaStatus;
    }

    /**
     * getMediaInfo: the media of the current item.
     */
    public MediaInfo i() {
        k currentItem = q();
        return currentItem != null ? currentItem.a() : null;
    }

    /**
     * getPlayerState.
     */
    public int j() {
        return playerState;
    }

    /**
     * getCurrentItem: null when no item is current.
     */
    public k q() {
        int index = indexOf(currentItemId);
        return index >= 0 ? queue.get(index) : null;
    }

    /**
     * With no current item there is no media to play, pause or stop, and the request does
     * nothing.
     */
    private void changePlayerState(int newPlayerState) {
        if (q() != null) {
            notifySendingRequest();
            playerState = newPlayerState;
            publishStatus(false, false);
        }
    }

    private k enqueue(k item) {
        return new k(item.a(), nextItemId++);
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).b() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private void notifySendingRequest() {
        for (a_2 listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
    }

    private void publishStatus(boolean metadataChanged, boolean queueChanged) {
        mediaStatus = new MediaStatus(playerState, queue);
        for (a_2 listener : new ArrayList<>(listeners)) {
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
    public interface a_2 {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
