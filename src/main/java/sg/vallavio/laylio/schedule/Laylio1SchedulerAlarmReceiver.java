/*
 * Alarm receiver whose notifications open the login screen with the launcher icon, the same
 * activity and icon that Laylio1GcmListenerService returns.
 */
package sg.vallavio.laylio.schedule;

import android.app.Activity;

import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.notifications.SchedulerAlarmReceiver;

public class Laylio1SchedulerAlarmReceiver extends SchedulerAlarmReceiver {
    @Override
    public Class<? extends Activity> getNotificationIntentClass() {
        return Laylio1LoginScreen.class;
    }

    @Override
    public int getNotificationIconId() {
        return R.mipmap.ic_launcher;
    }
}
