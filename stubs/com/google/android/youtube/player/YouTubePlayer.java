/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer interface and its nested listener
 * types, which no registry serves.
 */
package com.google.android.youtube.player;

/**
 * A player for one video at a time.
 */
public interface YouTubePlayer {

    /**
     * Plays the loaded video.
     */
    void play();

    /**
     * Loads the video with this id and plays it.
     */
    void loadVideo(String videoId);

    /**
     * Sets the listener for playback events.
     */
    void setPlaybackEventListener(PlaybackEventListener playbackEventListener);

    /**
     * Sets the listener for player state changes.
     */
    void setPlayerStateChangeListener(PlayerStateChangeListener playerStateChangeListener);

    /**
     * The video's duration in milliseconds, 0 while it is not known.
     */
    int getDurationMillis();

    /**
     * Why a video could not be played.
     */
    enum ErrorReason {
        NOT_PLAYABLE
    }

    /**
     * Told whether a player could be had.
     */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /**
     * Playback events.
     */
    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /**
     * Player state changes.
     */
    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason error);
    }

    /**
     * What hands out players.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }
}
