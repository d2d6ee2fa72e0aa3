/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer interface (obfuscated name c) and
 * its nested listener types, which no registry serves.
 */
package com.google.android.youtube.player;

/**
 * A player for one video at a time.
 */
public interface c {

    /**
     * Plays the loaded video (play).
     */
    void a();

    /**
     * Loads the video with this id and plays it (loadVideo).
     */
    void a(String videoId);

    /**
     * Sets the listener for playback events (setPlaybackEventListener).
     */
    void a(c_2 playbackEventListener);

    /**
     * Sets the listener for player state changes (setPlayerStateChangeListener).
     */
    void a(d playerStateChangeListener);

    /**
     * The video's duration in milliseconds, 0 while it is not known (getDurationMillis).
     */
    int b();

    /**
     * Why a video could not be played (ErrorReason).
     */
    enum a_2 {
        NOT_PLAYABLE
    }

    /**
     * Told whether a player could be had (OnInitializedListener).
     */
    interface b_2 {
        void onInitializationSuccess(e provider, c player, boolean wasRestored);

        void onInitializationFailure(e provider, com.google.android.youtube.player.b_2 result);
    }

    /**
     * Playback events (PlaybackEventListener).
     */
    interface c_2 {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /**
     * Player state changes (PlayerStateChangeListener).
     */
    interface d {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(a_2 error);
    }

    /**
     * What hands out players (Provider).
     */
    interface e {
        void a(String developerKey, b_2 listener);
    }
}
