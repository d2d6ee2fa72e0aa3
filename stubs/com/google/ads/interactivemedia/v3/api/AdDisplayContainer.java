/*
 * Stand-in for the Google IMA SDK's AdDisplayContainer, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Where an ad shows and the app's player that plays it. The stand-in draws nothing of its own in
 * the container.
 */
public class AdDisplayContainer {

    private ViewGroup adContainer;
    private VideoAdPlayer player;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    VideoAdPlayer getPlayer() {
        return player;
    }
}
