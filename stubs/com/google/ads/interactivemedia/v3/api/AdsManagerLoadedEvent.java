/*
 * Stand-in for the Google IMA SDK's AdsManagerLoadedEvent, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Hands over the manager of the ad that a request loaded.
 */
public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
