/*
 * Turns each received broadcast into a service start, sending ScheduleAlarmService an intent with
 * the action "notification.stop.playing" and nothing else.
 */
package sg.vallavio.laylio.common.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedBR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent stopIntent = new Intent(context, ScheduleAlarmService.class);
        stopIntent.setAction("notification.stop.playing");
        context.startService(stopIntent);
    }
}
