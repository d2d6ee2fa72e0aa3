/*
 * Broadcast receiver that fires when a scheduled alarm is due, shows the notification and
 * optionally starts audio playback. Title, message and image come from the alarm intent's extras;
 * the sound URL comes from the "prayer_media_sound_url" preference rather than from the intent.
 * Subclasses supply the activity the notification opens and its icon.
 */
package sg.vallavio.laylio.common.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import sg.vallavio.laylio.common.schedule.NotificationDismissedBR;
import sg.vallavio.laylio.common.schedule.ScheduleAlarmService;

public abstract class SchedulerAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, such as an intent with no extras, is printed and the alarm produces
        // nothing.
        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String soundResUrl = "";

            String title = intent.getExtras().getString("notification.title");
            String message = intent.getExtras().getString("notification.message");
            String image = intent.getExtras().getString("notification.image");

            soundResUrl = prefs.getString("prayer_media_sound_url", soundResUrl);
            boolean toStartCallToPrayerActivity = intent.getBooleanExtra("to_start_call_to_prayer_activity", false);

            sendNotification(context, title, message, image,toStartCallToPrayerActivity);

            // Playback is left to ScheduleAlarmService, which gets the URL and a start-play
            // action; an empty preference means no playback.
            if (!soundResUrl.isEmpty()){
                Intent startMediaPlay = new Intent(context, ScheduleAlarmService.class);
                startMediaPlay.setAction("notification.start.play");
                startMediaPlay.putExtra("notification.audio", soundResUrl);
                context.startService(startMediaPlay);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void sendNotification(Context context, String title, String message, String image, boolean toStartActivity) {
        Intent callToPrayerIntent = new Intent(context, getNotificationIntentClass());
        callToPrayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The extra is set only when the incoming intent asked for it, so the opened activity can
        // tell the two cases apart.
        if(toStartActivity){
            callToPrayerIntent.putExtra("to_start_call_to_prayer_activity", true);
        }

        PendingIntent callToPrayerPendingIntent = PendingIntent.getActivity(context, 0, callToPrayerIntent, PendingIntent.FLAG_ONE_SHOT);

        Intent deleteCallToPrayerIntent = new Intent(context, NotificationDismissedBR.class);
        // The delete intent broadcasts to NotificationDismissedBR when the user clears the
        // notification.
        PendingIntent deleteCallToPrayerPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 3, deleteCallToPrayerIntent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIconId())
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setContentIntent(callToPrayerPendingIntent)
                .setDeleteIntent(deleteCallToPrayerPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means a later alarm replaces a notification still on screen.
        notificationManager.notify(3, notificationBuilder.build());
    }

    /**
     * Formats as 12-hour time with an AM/PM marker, e.g. 14:05 becomes "02:05 PM"; returns an
     * empty string if formatting fails, such as for a null time.
     */
    public String getEventFormattedTime(DateTime eventTime){
        String formattedTime = "";

        try {
            formattedTime = eventTime.toString(DateTimeFormat.forPattern("hh:mm a"));
    }catch (Exception ex){
        ex.printStackTrace();
        formattedTime = "";
    }

    return formattedTime;
    }


    public abstract Class<? extends Activity> getNotificationIntentClass();
    public abstract int getNotificationIconId();
}
