/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no registry serves.
 */
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of activities that hold YouTubePlayerViews: their players pause when it pauses.
 */
public class YouTubeBaseActivity extends Activity {

    private final List<YouTubePlayerView> playerViews = new ArrayList<>();

    void addPlayerView(YouTubePlayerView playerView) {
        playerViews.add(playerView);
    }

    @Override
    protected void onPause() {
        for (YouTubePlayerView playerView : playerViews) {
            playerView.pause();
        }
        super.onPause();
    }
}
