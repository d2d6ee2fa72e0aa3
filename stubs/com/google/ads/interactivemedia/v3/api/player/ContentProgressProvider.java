/*
 * Stand-in for the Google IMA SDK's ContentProgressProvider, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Tells the SDK how far the app's content has played.
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
