/*
 * Stand-in for the Google IMA SDK's AdsManager, which no registry serves: it drives the app's
 * VideoAdPlayer and turns what that player reports into ad events.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one loaded ad. init loads it into the player (LOADED), start plays it, the player's first
 * onPlay gives STARTED and its onEnded gives COMPLETED then ALL_ADS_COMPLETED; a player error gives
 * an AdErrorEvent instead. Listeners are called on the main thread.
 */
public class AdsManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> adEventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();
    private final VideoAdPlayer player;
    private final String mediaUrl;
    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new PlayerCallback();
    private boolean started;
    private boolean paused;
    private boolean done;

    AdsManager(VideoAdPlayer player, String mediaUrl) {
        this.player = player;
        this.mediaUrl = mediaUrl;
    }

    public void addAdEventListener(AdEvent.AdEventListener adEventListener) {
        adEventListeners.add(adEventListener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
        adErrorListeners.add(adErrorListener);
    }

    public void init() {
        player.addCallback(playerCallback);
        player.loadAd(mediaUrl);
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        player.playAd();
    }

    public void pause() {
        if (!paused) {
            paused = true;
            player.pauseAd();
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            player.resumeAd();
        }
    }

    /**
     * Stops the ad; an ad that has already ended is left as it is.
     */
    public void skip() {
        // Any ad is skipped here, at any time; the IMA SDK ignores skip for an ad that is not
        // skippable.
        if (!done) {
            done = true;
            player.stopAd();
            fire(AdEvent.AdEventType.SKIPPED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    }

    public void destroy() {
        done = true;
        player.removeCallback(playerCallback);
        adEventListeners.clear();
        adErrorListeners.clear();
    }

    private void fire(final AdEvent.AdEventType type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdEvent event = new AdEvent(type);
                // A copy, as listeners may destroy this manager while it is being told.
                for (AdEvent.AdEventListener listener : new ArrayList<>(adEventListeners)) {
                    listener.onAdEvent(event);
                }
            }
        });
    }

    private class PlayerCallback implements VideoAdPlayer.VideoAdPlayerCallback {
        @Override
        public void onPlay() {
            if (!started) {
                started = true;
                fire(AdEvent.AdEventType.STARTED);
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        /**
         * No PAUSED or RESUMED event is fired here, unlike the IMA SDK, whose manager reports
         * both.
         */
        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onEnded() {
            if (!done) {
                done = true;
                fire(AdEvent.AdEventType.COMPLETED);
                fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }
        }

        @Override
        public void onError() {
            if (!done) {
                done = true;
                final AdErrorEvent event =
                        new AdErrorEvent(new AdError("Cannot play the ad's media " + mediaUrl));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AdErrorEvent.AdErrorListener listener : adErrorListeners) {
                            listener.onAdError(event);
                        }
                    }
                });
            }
        }
    }
}
