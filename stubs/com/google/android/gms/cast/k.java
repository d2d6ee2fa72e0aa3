package com.google.android.gms.cast;

/**
 * Stand-in for Google Play services' cast MediaQueueItem (obfuscated name k): a media item in the
 * receiver's queue. The receiver gives each item its id; an item not yet in a queue has id 0.
 */
public class k {
    private final MediaInfo media;
    private final int itemId;

    /**
     * Used by the receiver stand-in to give a queued item its id.
     */
    public k(MediaInfo media, int itemId) {
        this.media = media;
        this.itemId = itemId;
    }

    /**
     * getMedia.
     */
    public MediaInfo a() {
        return media;
    }

    /**
     * getItemId.
     */
    public int b() {
        return itemId;
    }

    /**
     * Stand-in for MediaQueueItem.Builder.
     */
    public static class a_2 {
        private final MediaInfo media;

        public a_2(MediaInfo media) {
            this.media = media;
        }

        /**
         * build.
         */
        public k a() {
            return new k(media, 0);
        }
    }
}
