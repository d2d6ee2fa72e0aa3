/*
 * Supplies the app-specific values the GCM listener base class asks for: the activity opened from
 * a notification, the launcher icon for notifications, and Laylio1SchedulerAlarmReceiver as the
 * alarm receiver class.
 */
package sg.vallavio.laylio.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;

import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.notifications.LaylioGcmListenerService;

public class Laylio1GcmListenerService extends LaylioGcmListenerService {

    @Override
    public Class<? extends Activity> getNotificationIntentClass() {
        // this decides what you see when you tap on a notification
        return Laylio1LoginScreen.class;
    }

    @Override
    public int getNotificationIconId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass() {
        return Laylio1SchedulerAlarmReceiver.class;
    }
}
