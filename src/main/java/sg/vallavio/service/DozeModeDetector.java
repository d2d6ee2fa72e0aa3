/*
 * From Android M on, logs whether the device is in Doze idle mode. Each start command schedules a
 * fixed-rate timer task that checks PowerManager.isDeviceIdleMode at once and then every
 * TIMER_PERIOD_MILLIS. The first start also registers a receiver that logs idle-mode change
 * broadcasts. Removing the app's task cancels the timer and stops the service, and onDestroy
 * unregisters the receiver and cancels the timer again.
 */
package sg.vallavio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Service for detecting Doze Mode status
 * Magic Numbers:
 * Doze Mode status is rechecked every 10mins (TIMER_PERIOD_MILLIS)
 */
public class DozeModeDetector extends Service {

    private static final String DOZE_DETECTOR_LOG = "DozeModeDectorService";
    /**
     * 600000 ms is ten minutes, which matches the interval given in the recheck log line.
     */
    private static final int TIMER_PERIOD_MILLIS = 600000;
    /**
     * One Timer serves every start command of this instance and is cancelled in both onTaskRemoved
     * and onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Makes sure the receiver is registered only once per service instance, however many start
     * commands arrive.
     */
    private boolean intentFired = false;
    private BroadcastReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(!intentFired){

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.i(DOZE_DETECTOR_LOG, "ACTION_DEVICE_IDLE_MODE_CHANGED receiver recieved");
                    }
                };
                registerReceiver(receiver, intentFilter);
                intentFired = true;
            }

            Log.i(DOZE_DETECTOR_LOG, "Initiate Doze Mode detector");
            // Each start command adds another task to the same timer, and that task's first check
            // runs with no delay.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.i(DOZE_DETECTOR_LOG, "Checking Device in State...");
                    PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
                    // This repeats the outer check because isDeviceIdleMode exists only from API
                    // 23 (M).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (pm.isDeviceIdleMode()) {
                            Log.i(DOZE_DETECTOR_LOG, "Device went into Idle Mode..");
                        }
                        else {
                            Log.i(DOZE_DETECTOR_LOG, "Device still awake..");
                        }
                        Log.i(DOZE_DETECTOR_LOG, "Rechecking in the next 10 minutes");
                    }
                }
            }, 0, TIMER_PERIOD_MILLIS);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(DOZE_DETECTOR_LOG, "Stopping Doze Mode detector");
        // purge drops the cancelled tasks from the timer's queue after cancel.
        timer.cancel();
        timer.purge();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered by the first start command and the timer go with the service.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        timer.cancel();
    }
}
