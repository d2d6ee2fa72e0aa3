package sg.vallavio.laylio.calltoprayer;

import android.content.BroadcastReceiver;

import sg.vallavio.laylio.common.calltoprayer.PrayerAlarmService;
import sg.vallavio.laylio.schedule.Laylio1SchedulerAlarmReceiver;

/**
 * Delivers the prayer alarms to the app's alarm receiver, which shows the notification and plays
 * the prayer media.
 */
public class Laylio1PrayerAlarmService extends PrayerAlarmService {

    @Override
    public Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass() {
        // Each PrayerAlarmService subclass picks its receiver here; this app uses its schedule
        // receiver.
        return Laylio1SchedulerAlarmReceiver.class;
    }
}
