/*
 * Stand-in for the Google IMA SDK's AdEvent, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * One step of an ad's life.
 */
public class AdEvent {

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    /**
     * Receives ad events, on the main thread.
     */
    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    /**
     * The stand-in shows no clickable ad UI, so it never sends CLICKED.
     */
    public enum AdEventType {
        LOADED,
        STARTED,
        CLICKED,
        SKIPPED,
        COMPLETED,
        ALL_ADS_COMPLETED
    }
}
