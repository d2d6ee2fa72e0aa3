/*
 * Base GCM listener that turns incoming messages into notifications, either shown at once or
 * scheduled for later. A message without a payload becomes a notification straight away; a message
 * whose JSON payload has an event time is turned into an exact alarm that fires a broadcast to the
 * subclass's receiver at the event time plus an offset. Subclasses supply the activity to open,
 * the alarm receiver class and the notification icon.
 */
package sg.vallavio.laylio.common.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;

public abstract class LaylioGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            String title = data.getString("title");
            String message;
            // A non-empty "text" takes priority; otherwise "message" is used, which may be null.
            if (StringUtils.IsNullOrEmpty(data.getString("text"))) {
                message = data.getString("message");
            } else {
                message = data.getString("text");
            }
            String imageUrl = data.getString("image");

            // Messages without a payload are shown right away.
            String jsonPayloadStr = data.getString("payload");
            if (StringUtils.IsNullOrEmpty(jsonPayloadStr))
            {
                sendNotification(title, message);
            }
            else {
                // Messages with a payload are scheduled as an alarm at the event time.
                JSONObject jsonPayload = new JSONObject(jsonPayloadStr);
                // Both fields are optional in the JSON; a missing offset reads as 0.
                int displayOffsetSecs = jsonPayload.optInt("display_offset_secs");
                String eventTimeUtc = jsonPayload.optString("event_time_utc");

                if (!StringUtils.IsNullOrEmpty(eventTimeUtc)) {
                    JSONObject mediaObj = jsonPayload.optJSONObject("media");
                    String mediaUrl = "";
                    boolean autoplay = false;
                    // Media is optional; without it the alarm carries an empty URL and autoplay
                    // false.
                    if (mediaObj != null) {
                        mediaUrl = mediaObj.optString("url");
                        autoplay = mediaObj.optBoolean("autoplay");
                    }

                    scheduleAlarm(eventTimeUtc, displayOffsetSecs, title, message, imageUrl, mediaUrl, autoplay);
                } else {
                    Log.e("LaylioGCM", "No event_time_utc field found within Payload, ignoring the message");
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void sendNotification(String title, String message) {
        Intent intent = new Intent(this, getNotificationIntentClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIconId())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed notification id means each immediate message replaces the previous one still on
        // screen.
        notificationManager.notify(101, notificationBuilder.build());
    }

    private void scheduleAlarm(String eventTimeStr, int displayOffsetSecs, String title, String message, String imageUrl, String mediaUrl, boolean isMediaAutoPlay){

        if (getSchedulerAlarmReceiverClass() != null) {
            long scheduledNotificationTriggerTimeMillis = getTriggerTime(eventTimeStr, displayOffsetSecs).getMillis();
            Intent schedulerAlarmReceiver = new Intent(this, getSchedulerAlarmReceiverClass());
            schedulerAlarmReceiver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            schedulerAlarmReceiver.putExtra("notification.title", title);
            schedulerAlarmReceiver.putExtra("notification.message", message);
            schedulerAlarmReceiver.putExtra("notification.image", imageUrl);
            schedulerAlarmReceiver.putExtra("notification.audio", mediaUrl);
            schedulerAlarmReceiver.putExtra("notification.autoplay", isMediaAutoPlay);
            schedulerAlarmReceiver.putExtra("notification.event.time", eventTimeStr);

            // The request code comes from the current time (truncated to int) so that each
            // scheduled message gets its own PendingIntent instead of replacing an earlier
            // alarm's.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), schedulerAlarmReceiver, 0);

            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            // From M, setAndAllowWhileIdle lets the alarm fire in Doze; from KitKat, plain set may
            // be delayed, so setExact is used; before KitKat, set is already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduledNotificationTriggerTimeMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduledNotificationTriggerTimeMillis, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledNotificationTriggerTimeMillis, pendingIntent);
            }
        } else {
            Log.e("LaylioGCM", "Unable to schedule Alarm without AlarmReceiverClass provided");
        }
    }

    public abstract Class<? extends Activity> getNotificationIntentClass();
    public abstract Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass();
    public abstract int getNotificationIconId();

    /**
     * The event time is parsed as UTC and shifted by the offset; withZone changes only the display
     * zone, not the instant, so getMillis is the same for any zone. Example: an event at 12:00 UTC
     * with offset -600 gives a trigger at 11:50 UTC.
     */
    public DateTime getTriggerTime(String eventTimeUtcStr, int displayOffsetSecs, DateTimeZone zone) {
        DateTime eventTime = new DateTime(eventTimeUtcStr, DateTimeZone.UTC);
        return eventTime.plusMillis(displayOffsetSecs*1000).withZone(zone);
    }

    /**
     * Uses the device's default zone.
     */
    public DateTime getTriggerTime(String eventTimeUtcStr, int displayOffsetSecs) {
        return getTriggerTime(eventTimeUtcStr, displayOffsetSecs, DateTimeZone.getDefault());
    }
}
