package sg.vallavio.laylio.common.schedule;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the media of a scheduled notification. The "notification.start.play" action plays the
 * URL in the "notification.audio" extra, replacing any playback already going on; the
 * "notification.stop.playing" action, sent when the notification is dismissed, stops it. The
 * service stops itself when the media ends or fails.
 */
public class ScheduleAlarmService extends Service {
    private static final String START_PLAY_ACTION = "notification.start.play";
    private static final String STOP_PLAYING_ACTION = "notification.stop.playing";

    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY below keeps the system from restarting this service with a null intent.
        String action = intent.getAction();

        if (START_PLAY_ACTION.equals(action)) {
            play(intent.getStringExtra("notification.audio"));
        } else if (STOP_PLAYING_ACTION.equals(action)) {
            // stopSelf leads to onDestroy, which releases the player.
            stopSelf();
        }

        // If the process is killed, playback is not resumed.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // Releasing the earlier player first keeps two recordings from playing at once.
        releasePlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Starts only once the asynchronous preparation has finished.
                player.start();
            }
        });
        // With no error listener, a playback error also ends here.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                stopSelf();
            }
        });

        try {
            mediaPlayer.setDataSource(url);
            // Loads and buffers off the main thread; start waits for onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so a later release or play never touches the released player.
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
