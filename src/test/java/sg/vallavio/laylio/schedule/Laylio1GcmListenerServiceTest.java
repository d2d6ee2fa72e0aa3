/*
 * Robolectric tests of push handling, where each message reaches the listener service as one start
 * intent with its fields in extras. A message with no payload must be shown at once with nothing
 * scheduled. A payload with an event time must instead schedule one alarm, and the notification
 * appears only when that alarm's PendingIntent is sent and the main looper runs the receiver. The
 * last test runs the token service twice, around an instance ID refresh, and compares the tokens
 * stored in default preferences.
 */
package sg.vallavio.laylio.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import sg.vallavio.laylio.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, delivered as the GCM stand-in does: one intent to the listener service per
 * message, its data in the extras.
 */
@RunWith(RobolectricTestRunner.class)
public class Laylio1GcmListenerServiceTest {
    /**
     * The shadows below read back what the service posted and scheduled, so the tests never touch
     * real system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void messageWithoutPayloadIsShownAtOnce() {
        Intent message = new Intent(app, Laylio1GcmListenerService.class);
        message.putExtra("from", "/topics/laylio");
        message.putExtra("title", "Laylio");
        message.putExtra("message", "The open house starts at noon.");
        // Flags 0 and start ID 1; startCommand delivers the intent synchronously, so the
        // assertions that follow see its effects.
        Robolectric.buildService(Laylio1GcmListenerService.class, message).create().startCommand(0, 1);

        // Looks the notification up by ID 101, so the test depends on the service posting under
        // exactly that ID.
        Notification notification = notifications.getNotification(101);
        assertEquals("Laylio", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The open house starts at noon.", notification.extras.getString(Notification.EXTRA_TEXT));
        // An empty alarm list proves the message was shown directly and not deferred.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void messageWithEventTimeIsShownByTheAlarmReceiverAtThatTime() throws Exception {
        Intent message = new Intent(app, Laylio1GcmListenerService.class);
        message.putExtra("from", "/topics/laylio-fm-contests");
        message.putExtra("title", "Contest");
        message.putExtra("text", "Call in five minutes from now.");
        message.putExtra("payload", "{\"event_time_utc\": \"2027-03-10T12:00:00.000Z\", \"display_offset_secs\": -300}");
        Robolectric.buildService(Laylio1GcmListenerService.class, message).create().startCommand(0, 1);

        // Nothing may be shown yet, because display waits for the alarm.
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(new DateTime("2027-03-10T11:55:00.000Z").getMillis(), alarm.getTriggerAtMs());
        // Android's part: the alarm goes off.
        alarm.operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper runs the
        // receiver that posts the notification.
        ShadowLooper.idleMainLooper();
        // The deferred notification is expected under ID 3, not the 101 used for immediate
        // messages.
        Notification notification = notifications.getNotification(3);
        assertEquals("Contest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call in five minutes from now.", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tokenRefreshStoresTheNewToken() {
        // the token that the app fetched at its start
        Robolectric.buildIntentService(GcmTokenIntentService.class, new Intent(app, GcmTokenIntentService.class))
                .create().handleIntent();
        String oldToken = PreferenceManager.getDefaultSharedPreferences(app).getString("gcm.token", "");

        // The refresh is carried out by running the token service with the first intent that
        // takeStartedService returns for it, because Robolectric does not start services by
        // itself.
        Robolectric.buildService(LaylioInstanceIDListenerService.class).create().startCommand(0, 1);
        Robolectric.buildIntentService(GcmTokenIntentService.class,
                AppHost.takeStartedService(app, GcmTokenIntentService.class).get(0)).create().handleIntent();

        String newToken = PreferenceManager.getDefaultSharedPreferences(app).getString("gcm.token", "");
        // Both tokens must be non-empty so that a store that never happened cannot pass the
        // inequality check.
        assertFalse(oldToken.isEmpty() || newToken.isEmpty());
        assertNotEquals(oldToken, newToken);
    }
}
