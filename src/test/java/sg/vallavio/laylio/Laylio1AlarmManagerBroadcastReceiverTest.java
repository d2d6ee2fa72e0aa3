package sg.vallavio.laylio;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.service.RadioactiveServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wake-up alarm that SetAlarmActivity sets, as AlarmManager fires it.
 */
@RunWith(RobolectricTestRunner.class)
public class Laylio1AlarmManagerBroadcastReceiverTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        MusicServiceHost.loginWithStation(application, "laylio-fm", PlaybackType.STATION);
    }

    @After
    public void tearDown() throws Exception {
        MusicServiceHost.stop();
    }

    @Test
    public void theStartAlarmPlaysTheStoppedStationThroughTheService() throws Exception {
        MusicServiceHost.start(application);
        List<PlayerState> states = Collections.synchronizedList(new ArrayList<PlayerState>());
        RadioactiveServiceClient.getInstance().getPlayerStateObservable().subscribe(states::add);
        StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class).setup().get();
        MusicServiceHost.waitUntil("PLAYING", 10000, () -> states.contains(PlayerState.PLAYING));
        player.findViewById(R.id.player__btn_stop).performClick();
        MusicServiceHost.waitUntil("STOPPED", 10000, () -> states.contains(PlayerState.STOPPED));
        states.clear();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(application, RadioactiveMusicService.class);
        Shadows.shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        fireStartAlarm();
        MusicServiceHost.deliverStartCommands(application);

        MusicServiceHost.waitUntil("PLAYING again", 10000, () -> states.contains(PlayerState.PLAYING));
    }

    @Test
    public void theStartAlarmStartsTheAppWhenTheServiceIsNotRunning() throws Exception {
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
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }
}
