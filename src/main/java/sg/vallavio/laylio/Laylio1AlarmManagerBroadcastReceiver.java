/*
 * Handles alarm broadcasts that start or stop streaming. It holds a wake lock during onReceive and
 * checks whether the music service is running. A start or stop is then sent to that service as an
 * action. A start with no service running launches the login screen with a flag extra instead. A
 * stop with no running service does nothing.
 */
package sg.vallavio.laylio;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import sg.vallavio.service.RadioactiveMusicService;

public class Laylio1AlarmManagerBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Extra key set to true on the login screen intent when a start alarm finds the music service
     * not running.
     */
    public static final String ACTION_ALARM_RECEIVED_START_APP = "action alarm received start app";
    public static final String ACTION_ALARM_RECEIVED_STOP_APP = "action alarm received stop app";

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Held only while onReceive runs: acquired before the dispatch and released after it.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "");
        wl.acquire();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        String action = intent.getAction();

        boolean isMusicServiceRunning = isMusicServiceRunning(activityManager);

        // Actions other than the two alarm actions are ignored.
        if (action.equals("action_alarm_stream_start")) {
            fireStartIntent(context, isMusicServiceRunning);
        } else if (action.equals("action_alarm_stream_stop")) {
            fireStopIntent(context, isMusicServiceRunning);
        }

        wl.release();
    }

    private boolean isMusicServiceRunning(ActivityManager activityManager) {
        // Compares at most 100 running services by class name against the music service.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(100)) {
            if (service.service.getClassName().equals(RadioactiveMusicService.class.getName())) {
                return true;
            }
        }

        return false;
    }

    private void fireStartIntent(Context context, boolean isMusicServiceRunning) {
        if (isMusicServiceRunning) {
            Intent startAlarmIntent = new Intent(context, RadioactiveMusicService.class);
            startAlarmIntent.setAction("sg.vallavio.service.ACTION_RECEIVE_ALARM_START_PLAY");
            context.startService(startAlarmIntent);
        } else {
            Intent startAlarmIntent = new Intent(context, Laylio1LoginScreen.class);
            startAlarmIntent.putExtra(ACTION_ALARM_RECEIVED_START_APP, true);
            // NEW_TASK is needed because a receiver's context is not an activity.
            startAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startAlarmIntent);
        }
    }

    private void fireStopIntent(Context context, boolean isMusicServiceRunning) {
        // Only a running service is told to stop; otherwise there is nothing playing to stop.
        if (isMusicServiceRunning) {
            Intent stopAlarmIntent = new Intent(context, RadioactiveMusicService.class);
            stopAlarmIntent.setAction("sg.vallavio.service.ACTION_RECEIVE_ALARM_STOP_PLAY");
            context.startService(stopAlarmIntent);
        }
    }
}
