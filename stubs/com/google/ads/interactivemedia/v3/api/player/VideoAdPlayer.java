/*
 * Stand-in for the Google IMA SDK's VideoAdPlayer, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * The app's player that the SDK plays ads through; it reports back through its callbacks.
 */
public interface VideoAdPlayer {

    void loadAd(String url);

    void playAd();

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback videoAdPlayerCallback);

    void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback);

    VideoProgressUpdate getAdProgress();

    /**
     * What the player reports to the SDK.
     */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int volume);

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
