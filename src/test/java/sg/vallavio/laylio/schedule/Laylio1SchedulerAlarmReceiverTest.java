/*
 * Robolectric test of one prayer alarm from scheduling through to dismissal. It fixes the Joda
 * clock, selects the laylio-fm station, sets the zone and a single subscribed prayer, then runs
 * the prayer alarm service so that it schedules an alarm. Sending that alarm's PendingIntent posts
 * a notification and starts ScheduleAlarmService, which must play the prayer media. The
 * notification's delete intent must then stop that service and release its player, and its content
 * intent must lead through the login screen to the call to prayer screen. Players are recorded in
 * a shared list, and the fixed clock is reset after each test.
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
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sg.vallavio.laylio.AppHost;
import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.StandIn;
import sg.vallavio.laylio.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio.calltoprayer.Laylio1PrayerAlarmService;
import sg.vallavio.laylio.common.schedule.ScheduleAlarmService;
import sg.vallavio.utils.SelectedItemHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A prayer alarm of laylio-fm's central zone going off on 10 March 2027.
 */
@RunWith(RobolectricTestRunner.class)
public class Laylio1SchedulerAlarmReceiverTest {
    /**
     * The station's prayer media, as the domain mapping gives it.
     */
    private static final String AZAN = "http://127.0.0.1:8099/media/prayer/azan.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        // Restores the system clock so the fixed time cannot leak into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void prayerAlarmPostsTheNotificationAndPlaysThePrayerUntilDismissed() throws Exception {
        // 06:00 local time at +08:00, so the next alarm is computed from this moment.
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2027-03-10T06:00:00.000+08:00").getMillis());
        StandIn.sync(app);
        // Marks laylio-fm as both the playing and the selected station, keyed by the product ID
        // and content provider authority taken from resources.
        new SelectedItemHelper(app, app.getString(R.string.product_id), app.getString(R.string.contentprovider_authority))
                .setPlayingAndSelectedStationId("laylio-fm");
        // Only "zohor" is subscribed, so exactly one prayer's notification is expected.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("user_selected_prayer_zone", "central")
                .putStringSet("user_subbed_c2ps", Collections.singleton("zohor"))
                .apply();
        Intent prayerAlarms = new Intent(app, Laylio1PrayerAlarmService.class);
        prayerAlarms.putExtra("product_id", app.getString(R.string.product_id));
        prayerAlarms.putExtra("authority", app.getString(R.string.contentprovider_authority));
        Robolectric.buildService(Laylio1PrayerAlarmService.class, prayerAlarms).create().startCommand(0, 1);
        // Lets the service's posted work run so the alarm is scheduled before it is read below.
        ShadowLooper.idleMainLooper();
        // Registers a 60000 ms duration with zero preparation delay for the azan source; the
        // shadow player needs registered info for a data source before it can use it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AZAN), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Set after scheduling but before the alarm fires, so only players created from here on
        // are recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Android's part: the alarm goes off.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        // Runs the receiver that handles the sent alarm broadcast.
        ShadowLooper.idleMainLooper();

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Zohor", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("will commence in 15 minutes.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Robolectric only records that the service was started, so the test creates it with the
        // recorded intent and keeps the controller for later commands.
        ServiceController<ScheduleAlarmService> audio = Robolectric.buildService(ScheduleAlarmService.class,
                AppHost.takeStartedService(app, ScheduleAlarmService.class).get(0)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(AZAN), players.get(0).getDataSource());
        // STARTED means playback actually began, not merely that the player was prepared.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // The user dismisses the notification.
        notification.deleteIntent.send();
        // The dismissal starts the service again, delivered to the same instance as start ID 2.
        audio.withIntent(AppHost.takeStartedService(app, ScheduleAlarmService.class).get(0)).startCommand(0, 2);
        // The service must end itself through stopSelf after dismissal.
        assertTrue(shadowOf(audio.get()).isStoppedBySelf());
        // Android's part: the service stopped itself, so it is destroyed.
        audio.destroy();
        // END after destroy means the player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // A tap on the notification opens the call to prayer screen through the login screen.
        Laylio1LoginScreen login = Robolectric.buildActivity(Laylio1LoginScreen.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // The login screen is built from the notification's saved intent and must forward to
        // CallToPrayerActivity as its next started activity.
        assertEquals(CallToPrayerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
