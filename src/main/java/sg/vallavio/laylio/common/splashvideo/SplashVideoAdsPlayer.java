/*
 * Plays IMA ad media in a VideoView and reports the view's state back to the SDK. The SDK drives
 * it through loadAd, playAd, pauseAd, resumeAd and stopAd, and reads getAdProgress. Play, pause
 * and resume, along with completion and errors from the view's MediaPlayer listeners, are passed
 * on to every registered callback. A separate ContentProgressProvider exposes the same view's
 * position for ad requests.
 */
package sg.vallavio.laylio.common.splashvideo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class SplashVideoAdsPlayer implements VideoAdPlayer {
    private VideoView videoView;
    /**
     * Callbacks are called in the order they were added. Duplicates are not rejected, so a
     * callback added twice is called twice.
     */
    private List<VideoAdPlayerCallback> videoAdPlayerCallbackList = new ArrayList<>();
    private ContentProgressProvider contentProgressProvider;
    /**
     * Millisecond position saved by pauseAd. It stays 0 until the first pause, so a resumeAd with
     * no earlier pause seeks to the start.
     */
    private int currentPositionBeforePause;

    public SplashVideoAdsPlayer(final VideoView videoView) {
        this.videoView = videoView;
        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // A duration of zero or less, such as the -1 a VideoView reports while no media is
                // prepared, means no progress can be given yet.
                if (videoView.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return new VideoProgressUpdate(videoView.getCurrentPosition(),
                        videoView.getDuration());
            }
        };
        setupVideoViewListener();
    }

    private void setupVideoViewListener() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                for (VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
                    callback.onEnded();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
                    callback.onError();
                }
                // Returning false tells the VideoView the error was not handled here, so its
                // default error handling still runs.
                return false;
            }
        });
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    @Override
    public void playAd() {
        videoView.start();
        for (VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
            callback.onPlay();
        }
    }

    @Override
    public void loadAd(String url) {
        // This only sets the source; playback begins when the SDK calls playAd.
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void stopAd() {
        // stopPlayback releases the view's MediaPlayer, so the ad must be loaded again through
        // loadAd before it can play. No callback is notified here.
        videoView.stopPlayback();
    }

    @Override
    public void pauseAd() {
        currentPositionBeforePause = videoView.getCurrentPosition();
        videoView.pause();
        for (VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
            callback.onPause();
        }
    }

    @Override
    public void resumeAd() {
        // The seek comes before start so playback goes on from the paused position; the view's
        // resume() would open the video again from its start.
        videoView.seekTo(currentPositionBeforePause);
        videoView.start();
        for (VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
            callback.onResume();
        }
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        videoAdPlayerCallbackList.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        videoAdPlayerCallbackList.remove(videoAdPlayerCallback);
    }

    /**
     * Unlike the content provider, this always builds an update, so the duration may be -1 before
     * the media is prepared.
     */
    @Override
    public VideoProgressUpdate getAdProgress() {
        return new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
    }
}
