package com.google.android.gms.cast;

/**
 * Stand-in for Google Play services' cast MediaQueueItem: a media item in the
 * receiver's queue. The receiver gives each item its id; an item not yet in a queue has id 0.
 */
public class MediaQueueItem {
    private final MediaInfo media;
    private final int itemId;

    /**
     * Used by the receiver stand-in to give a queued item its id.
     */
    public MediaQueueItem(MediaInfo media, int itemId) {
        this.media = media;
        this.itemId = itemId;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * Stand-in for MediaQueueItem.Builder.
     */
    public static class Builder {
        private final MediaInfo media;

        public Builder(MediaInfo media) {
            this.media = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(media, 0);
        }
    }
}
