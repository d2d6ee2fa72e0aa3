/*
 * Drives the call to prayer screen under Robolectric with a fixed clock and default zone, and
 * checks the alarms that the prayer alarm service schedules as the user picks zones and prayers.
 * It also checks that the player's button opens the screen. setUp selects the station and takes
 * the shadow AlarmManager. tearDown restores the real clock and the saved zone so later tests are
 * unaffected. runAlarmService, clickZone and clickPrayer each idle the main looper before
 * returning, so the effects of every step are in place before the next assertion.
 */
package sg.vallavio.laylio.calltoprayer;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import sg.vallavio.laylio.AppHost;
import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.StandIn;
import sg.vallavio.laylio.StreamPlayerActivity;
import sg.vallavio.laylio.schedule.Laylio1SchedulerAlarmReceiver;
import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.utils.SelectedItemHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call to prayer screen of laylio-fm on 10 March 2027 at 6:00 in Singapore, before the day's
 * zohor (13:06 in the central zone of the stand-in's data).
 */
@RunWith(RobolectricTestRunner.class)
public class CallToPrayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before setUp replaces the default zone, so tearDown can
     * put the machine's own zone back.
     */
    private final DateTimeZone defaultZone = DateTimeZone.getDefault();
    private ShadowAlarmManager alarms;
    private ServiceController<Laylio1PrayerAlarmService> alarmService;

    @Before
    public void setUp() {
        // Zone and clock are both pinned so that the next prayer and the alarm times asserted
        // below come out the same on any machine and on any day.
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Singapore"));
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2027-03-10T06:00:00.000+08:00").getMillis());
        StandIn.sync(app);
        // The station is selected before any screen is built, so each screen built later starts on
        // it.
        new SelectedItemHelper(app, app.getString(R.string.product_id), app.getString(R.string.contentprovider_authority))
                .setPlayingAndSelectedStationId("laylio-fm");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(defaultZone);
    }

    @Test
    public void chosenZoneAndPrayerGetAnAlarmFifteenMinutesBeforeAnotherZoneReplacesThemAndUnsubscribingCancelsIt() {
        // Any start of the alarm service made while the login screen sets up is run by the next
        // line, before the prayer screen exists.
        Robolectric.buildActivity(Laylio1LoginScreen.class).setup();
        runAlarmService();
        CallToPrayerActivity activity = Robolectric.buildActivity(CallToPrayerActivity.class).setup().get();
        RecyclerView zones = (RecyclerView) activity.findViewById(R.id.call_to_prayer_zones_list);
        // The zones list fills in later than setup, so the test waits until its adapter has rows
        // before reading or clicking anything.
        AppHost.waitUntil("the zones", () -> zones.getAdapter().getItemCount() > 0);
        TextView nextPrayer = (TextView) activity.findViewById(R.id.call_to_prayer_next_prayer_lbl);
        assertEquals("Choose your zone below.", nextPrayer.getText().toString());

        clickZone(activity, "Central");
        // Picking a zone replaces the prompt with that zone's next prayer, which at the fixed 6:00
        // is the day's zohor.
        assertEquals("Zohor 1:06 PM", nextPrayer.getText().toString());
        clickPrayer(activity, "Zohor");
        // Ticking a prayer only starts the service; the alarms exist once runAlarmService has
        // handed it that start.
        runAlarmService();
        // One alarm for each zohor from 10 March to 31 December 2027.
        assertEquals(297, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // Fifteen minutes before the central zohor at 13:06 gives 12:51.
        assertEquals(new DateTime("2027-03-10T12:51:00.000+08:00").getMillis(), next.getTriggerAtMs());
        // The alarm's PendingIntent is read back through its shadow to check which receiver it
        // targets and what title it carries.
        Intent broadcast = shadowOf(next.operation).getSavedIntent();
        assertEquals(Laylio1SchedulerAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("Zohor", broadcast.getStringExtra("notification.title"));

        // The east zone's zohor is at 13:04: its alarms replace those of the central zone.
        clickZone(activity, "East");
        runAlarmService();
        assertEquals(297, alarms.getScheduledAlarms().size());
        // 13:04 less fifteen minutes gives 12:49; the count staying at 297 shows the old zone's
        // alarms were dropped, not added to.
        assertEquals(new DateTime("2027-03-10T12:49:00.000+08:00").getMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // A second click on the same prayer unticks it, and once the service runs no alarm is
        // left.
        clickPrayer(activity, "Zohor");
        runAlarmService();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theLivePlayersButtonOpensTheScreen() {
        // Playing is not part of this job: the music service stays unbound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RadioactiveMusicService.class));
        StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class).setup().get();

        player.findViewById(R.id.call_to_prayer_fab).performClick();
        // The click opens the screen once the selected station is read.
        AppHost.waitUntil("a started screen", () -> shadowOf(player).peekNextStartedActivity() != null);
        assertEquals(CallToPrayerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Android's part: hands each start of the prayer alarm service to its one instance.
     */
    private void runAlarmService() {
        // Each recorded start of the service is delivered in order, so the service sees the same
        // sequence of commands a device would give it.
        for (Intent intent : AppHost.takeStartedService(app, Laylio1PrayerAlarmService.class)) {
            // Built only on the first start, so later starts reach the same instance and whatever
            // it holds.
            if (alarmService == null) {
                alarmService = Robolectric.buildService(Laylio1PrayerAlarmService.class, intent).create();
            }
            // Flags 0 and start id 1 are passed for every start.
            alarmService.withIntent(intent).startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
    }

    private void clickZone(CallToPrayerActivity activity, String name) {
        RecyclerView zones = (RecyclerView) activity.findViewById(R.id.call_to_prayer_zones_list);
        // A RecyclerView has no child rows until it is measured and laid out; 480 by 800 exactly
        // gives it room, and only rows laid out here are visible to the loop below.
        zones.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        zones.layout(0, 0, 480, 800);
        for (int i = 0; i < zones.getChildCount(); i++) {
            View row = zones.getChildAt(i);
            // Every row whose zone name equals the given text exactly is clicked, so an unknown
            // name clicks nothing.
            if (name.equals(((TextView) row.findViewById(R.id.call_to_prayer_zone_name)).getText().toString())) {
                row.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void clickPrayer(CallToPrayerActivity activity, String name) {
        ViewGroup prayers = (ViewGroup) activity.findViewById(R.id.call_to_prayer_prayers_holder);
        for (int i = 0; i < prayers.getChildCount(); i++) {
            CheckBox prayer = (CheckBox) prayers.getChildAt(i);
            // A label must be the name followed by a space and more text, so a name that only
            // prefixes another word does not match.
            if (prayer.getText().toString().startsWith(name + " ")) {
                prayer.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
