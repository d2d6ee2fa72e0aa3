/*
 * Stand-in for the Google IMA SDK's AdsRequest, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/**
 * One request for ads: the VAST tag URL and the container to play them in. Auto-play and content
 * progress are kept with the request; the stand-in plays an ad only when the manager is started,
 * and serves no ads during content.
 */
public class AdsRequest {

    private boolean adWillAutoPlay;
    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;
    private ContentProgressProvider contentProgressProvider;

    AdsRequest() {
    }

    public void setAdWillAutoPlay(boolean adWillAutoPlay) {
        this.adWillAutoPlay = adWillAutoPlay;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        this.contentProgressProvider = contentProgressProvider;
    }

    String getAdTagUrl() {
        return adTagUrl;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }
}
