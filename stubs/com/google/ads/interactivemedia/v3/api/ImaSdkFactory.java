/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no registry serves: an ad service
 * that reads a VAST tag over HTTP and plays its first media file through the app's VideoAdPlayer.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

/**
 * Entry point: makes the display container, the loader and the requests.
 */
public class ImaSdkFactory {

    private static final ImaSdkFactory instance = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return instance;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
