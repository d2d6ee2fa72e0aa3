package com.google.android.gms.cast;

/**
 * Stand-in for Google Play services' cast MediaInfo (real class name, obfuscated members): the
 * content id, stream type, content type and metadata of one media item, built with
 * {@link MediaInfo.a_2}.
 */
public class MediaInfo {
    private final String contentId;
    private int streamType;
    private String contentType;
    private j metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    /**
     * getContentId.
     */
    public String a() {
        return contentId;
    }

    /**
     * getMetadata.
     */
    public j d() {
        return metadata;
    }

    /**
     * Stand-in for MediaInfo.Builder.
     */
    public static class a_2 {
        private final MediaInfo mediaInfo;

        public a_2(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        /**
         * setStreamType.
         */
        public a_2 a(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        /**
         * setContentType.
         */
        public a_2 a(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        /**
         * setMetadata.
         */
        public a_2 a(j metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        /**
         * build.
         */
        public MediaInfo a() {
            return mediaInfo;
        }
    }
}
