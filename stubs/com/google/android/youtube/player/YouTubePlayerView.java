/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView, which no registry serves: a
 * view whose player shows no video but takes a video id and reports the listener events of
 * loading and playing it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hands out its player; listeners are called on the main thread.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Player player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof YouTubeBaseActivity) {
            ((YouTubeBaseActivity) context).addPlayerView(this);
        }
    }

    /**
     * Initialises the player; an empty developer key fails.
     */
    @Override
    public void initialize(final String developerKey,
            final YouTubePlayer.OnInitializedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    player = new Player();
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /**
     * Called by the activity when it pauses.
     */
    void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Loading a video reports onLoading, onLoaded, onVideoStarted and onPlaying. With no video to
     * show, the duration stays unknown and the video never ends.
     */
    private class Player implements YouTubePlayer {
        private PlaybackEventListener playbackEventListener;
        private PlayerStateChangeListener playerStateChangeListener;
        private boolean loaded;
        private boolean playing;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener playbackEventListener) {
            this.playbackEventListener = playbackEventListener;
        }

        @Override
        public void setPlayerStateChangeListener(
                PlayerStateChangeListener playerStateChangeListener) {
            this.playerStateChangeListener = playerStateChangeListener;
        }

        @Override
        public void loadVideo(final String videoId) {
            loaded = false;
            playing = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An unset listener throws here; the real player treats listeners as optional.
                    playerStateChangeListener.onLoading();
                    if (videoId == null || videoId.isEmpty()) {
                        playerStateChangeListener.onError(ErrorReason.NOT_PLAYABLE);
                        return;
                    }
                    loaded = true;
                    playerStateChangeListener.onLoaded(videoId);
                    playerStateChangeListener.onVideoStarted();
                    startPlaying();
                }
            });
        }

        @Override
        public void play() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPlaying();
                }
            });
        }

        @Override
        public int getDurationMillis() {
            return 0;
        }

        private void startPlaying() {
            if (loaded && !playing) {
                playing = true;
                playbackEventListener.onPlaying();
            }
        }

        void pause() {
            if (playing) {
                playing = false;
                playbackEventListener.onPaused();
            }
        }
    }
}
