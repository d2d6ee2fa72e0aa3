/*
 * Checks the daily start alarm that SetAlarmActivity schedules, as AlarmManager would fire it.
 * fireStartAlarm turns the switch on, takes the next scheduled alarm, and checks that it repeats
 * daily. It then sends the alarm's PendingIntent and idles the main looper so that the broadcast
 * is handled. In the first test the music service is listed as running, so the alarm should resume
 * the stopped station; deliverStartCommands passes the app's startService intents on to the
 * service. In the second test no service is listed, and the alarm should start the login screen
 * with the start-app extra.
 */
package sg.vallavio.laylio;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.service.RadioactiveMusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wake-up alarm that SetAlarmActivity sets, as AlarmManager fires it.
 */
@RunWith(RobolectricTestRunner.class)
public class Laylio1AlarmManagerBroadcastReceiverTest {
    @Rule
    public final ExternalResource login = MusicServiceHost.loggedInWithStation("laylio-fm", PlaybackType.STATION);
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void theStartAlarmPlaysTheStoppedStationThroughTheService() throws Exception {
        MusicServiceHost.start(application);
        // Subscribes before the player screen exists, so the first PLAYING state is recorded.
        List<PlayerState> states = MusicServiceHost.playerStates();
        StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class).setup().get();
        AppHost.waitUntil("PLAYING", () -> states.contains(PlayerState.PLAYING));
        // Stopping here gives the alarm a stopped station to start again.
        player.findViewById(R.id.player__btn_stop).performClick();
        AppHost.waitUntil("STOPPED", () -> states.contains(PlayerState.STOPPED));
        // Cleared so that the final wait only accepts a PLAYING state that follows the alarm.
        states.clear();
        // Robolectric's ActivityManager lists no services unless told to; this entry lets the
        // receiver see the music service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(application, RadioactiveMusicService.class);
        Shadows.shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        fireStartAlarm();
        // Robolectric only records startService calls; the service receives the commands the alarm
        // caused only when they are handed to it here.
        MusicServiceHost.deliverStartCommands(application);

        AppHost.waitUntil("PLAYING again", () -> states.contains(PlayerState.PLAYING));
    }

    @Test
    public void theStartAlarmStartsTheAppWhenTheServiceIsNotRunning() throws Exception {
        // Nothing is listed as running in this test, and no service has been started.
        fireStartAlarm();

        Intent started = Shadows.shadowOf(application).getNextStartedActivity();
        assertEquals(Laylio1LoginScreen.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(Laylio1AlarmManagerBroadcastReceiver.ACTION_ALARM_RECEIVED_START_APP, false));
    }

    /**
     * Turns the start alarm on in SetAlarmActivity and fires what it has set.
     */
    private void fireStartAlarm() throws Exception {
        SetAlarmActivity setAlarm = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        ((SwitchCompat) setAlarm.findViewById(R.id.set_alarm_start_switch)).setChecked(true);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Sending the PendingIntent queues the broadcast, which the main looper has to be idled
        // for before it is delivered.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }
}
