package sg.vallavio.laylio.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Service for tracking playback of station at regular intervals
 * Magic Numbers:
 * Updating of tracking given interval (TRACKING_INTERVAL)
 *
 */
public class PeriodicTrackingService extends Service {

    //Set this as interval time for period
    private static final long TRACKING_INTERVAL = 1000 * 5 * 60;

    private Runnable runnable;
    private Handler mHandler = new Handler();
    private Tracker tracker;
    private String currentStationName;
    private String currentPodcastTitle;
    private int trackingCount = 0;

    public PeriodicTrackingService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.tracker = new Tracker(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets no intent, so there is nothing to track.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // These extra keys must match the keys the sender puts on the start intent; any of them
        // may be absent and come back null.
        String stationName = intent.getStringExtra("Select Station Name");
        String stateName = intent.getStringExtra("Player State");
        String podcastTitle = intent.getStringExtra("Podcast Title");

        // Any pending callback is removed first so that repeated start commands never leave two
        // schedules running.
        if(runnable != null){
            mHandler.removeCallbacks(runnable);
        }

        // The count restarts only when a different station arrives; a null or repeated name keeps
        // the current count.
        if(stationName != null){
            if(!stationName.equals(currentStationName)){
                trackingCount = 0;
                currentStationName = stationName;
            }
        }

        // Podcast titles follow the same rule, so switching either the station or the podcast
        // resets trackingCount to 0.
        if(podcastTitle != null){
            if(!podcastTitle.equals(currentPodcastTitle)){
                trackingCount = 0;
                currentPodcastTitle = podcastTitle;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
