/*
 * Stand-in for the Google IMA SDK's AdErrorEvent, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Carries the error that ended an ad request or an ad.
 */
public class AdErrorEvent {

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    /**
     * Receives ad errors, on the main thread.
     */
    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
