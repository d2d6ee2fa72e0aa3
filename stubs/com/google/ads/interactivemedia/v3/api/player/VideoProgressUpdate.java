/*
 * Stand-in for the Google IMA SDK's VideoProgressUpdate, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * A player's time and duration in milliseconds.
 */
public class VideoProgressUpdate {

    /**
     * Given while the duration is not known yet.
     */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }
}
