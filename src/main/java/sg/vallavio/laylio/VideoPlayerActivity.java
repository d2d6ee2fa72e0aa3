/*
 * Plays one YouTube video in an embedded player and reports playback to the Tracker. onCreate
 * reads the URL, title, description, album title and id from the intent, shows the description,
 * extracts a YouTube id from the URL and initializes the player with a developer key. On success
 * it attaches the two inner listeners, loads or resumes the video and tracks a view with the
 * duration. Both listeners share the activity's tracker: playing starts fixed-period tracking,
 * pause and stop end it, and so does the activity's onPause.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.YoutubeIdExtractor;

public class VideoPlayerActivity extends YouTubeBaseActivity {
    private TextView videoDescription;
    private YouTubePlayerView youTubePlayerView;
    private String videoTitle;
    private String videoId;
    private String videoDesc;
    private String videoUrl;
    private String videoAlbumTitle;

    private Tracker tracker;
    private VideoPlaybackEventListener playbackEventListener;
    private VideoPlayerStateChangeListener playerStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no launch intent exists for the YouTube app, a long toast is shown and finish() is
        // called.
        if (!youtubeIsInstalled()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.youtube_app_not_found_msg), Toast.LENGTH_LONG).show();
            finish();
        }

        // These extra keys have to match the ones the launching screen puts into the intent.
        videoUrl = getIntent().getStringExtra("selected_video_url");
        videoTitle = getIntent().getStringExtra("selected_video_title");
        videoDesc = getIntent().getStringExtra("selected_video_description");
        videoAlbumTitle = getIntent().getStringExtra("selected_item_parent_name");
        videoId = getIntent().getStringExtra("selected_item");


        tracker = new Tracker(this);
        // Built after videoTitle is read, so each listener holds the title; built earlier they
        // would hold null.
        playbackEventListener = new VideoPlaybackEventListener(videoTitle);
        playerStateListener = new VideoPlayerStateChangeListener(videoTitle);

        // The layout has to be set before initViews, or findViewById would return null for both
        // views.
        setContentView(R.layout.video_player_layout);
        initViews();

        videoDescription.setText(videoDesc);
        String videoURL = getIntent().getStringExtra("selected_video_url");
        YoutubeIdExtractor youtubeIdExtractor = new YoutubeIdExtractor();

        // When no id can be extracted, the player is never initialized and none of the tracking
        // below is triggered.
        if (youtubeIdExtractor.extractYoutubeId(videoURL).isSuccessful()) {
            final String id = youtubeIdExtractor.extractYoutubeId(videoURL).get();
            youTubePlayerView.initialize(getResources().getString(R.string.youtube_developer_key), new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        player.setPlaybackEventListener(playbackEventListener);
                        player.setPlayerStateChangeListener(playerStateListener);
                        // wasRestored is true when the player kept its state across a recreation,
                        // so play() continues the video instead of loading it again from the
                        // start.
                        if (!wasRestored) {
                            player.loadVideo(id);
                        } else {
                            player.play();
                        }

                    // Integer division drops the remainder, so 125900 ms is tracked as 125
                    // seconds.
                    int seconds = player.getDurationMillis()/1000;
                    tracker.trackVideoView(videoAlbumTitle, videoTitle, id, " ", videoUrl, seconds);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    // A failed initialization is only logged; no message is shown on screen.
                    Crashlytics.log("error in youtube init " + result);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends fixed-period tracking whenever the activity leaves the foreground, even if the
        // player never reported a pause.
        tracker.stopTrackVideoAtFixedPeriod();
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity.
     */
    protected boolean youtubeIsInstalled() {
        PackageManager pm = getPackageManager();
        Intent youtubeIntent = pm.getLaunchIntentForPackage("com.google.android.youtube");

        return youtubeIntent != null;
    }

    private void initViews() {
        videoDescription = (TextView) findViewById(R.id.video_description);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubeplayer_view);
    }

    /**
     * Tracks only the start and end of playback; loading, ad and error callbacks are left empty.
     */
    private class VideoPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        private String videoTitle;
        public VideoPlayerStateChangeListener(String videoTitle) {
            this.videoTitle = videoTitle;
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {
            tracker.trackVideoPlaybackStart(videoTitle);
        }

        @Override
        public void onVideoEnded() {
            tracker.trackVideoPlaybackComplete(videoTitle);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason error) {

        }
    }

    /**
     * Playing records a play event and starts fixed-period tracking; pause records a stop event
     * and ends it; stop only ends it, without a stop event.
     */
    private class VideoPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        private String videoTitle;

        public VideoPlaybackEventListener(String videoTitle) {
            this.videoTitle = videoTitle;
        }

        @Override
        public void onPlaying() {
            tracker.trackVideoPlaybackPlay(videoTitle);
            tracker.trackVideoAtFixedPeriod(videoTitle);
        }

        @Override
        public void onPaused() {
            tracker.trackVideoPlaybackStop(videoTitle);
            tracker.stopTrackVideoAtFixedPeriod();
        }

        @Override
        public void onStopped() {
            tracker.stopTrackVideoAtFixedPeriod();
        }

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onSeekTo(int newPositionMillis) {

        }
    }
}
