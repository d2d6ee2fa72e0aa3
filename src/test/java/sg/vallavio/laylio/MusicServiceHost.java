package sg.vallavio.laylio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.SelectedItemJsonMarshaller;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.service.IRadioactiveService;
import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Test support: the part of Android that runs RadioactiveMusicService for the screens'
 * RadioactiveServiceClient, which Robolectric does not do. It creates the service and gives it the
 * start command with the extras of RadioactiveServiceClient.connect, and hands its binder to every
 * bindService; the screens then connect to it as on a device.
 */
public final class MusicServiceHost {
    /**
     * Static, so the rule's after and a test's tearDown both reach the service that start made;
     * stop clears both.
     */
    private static RadioactiveMusicService service;
    private static IRadioactiveService binder;

    private MusicServiceHost() {
    }

    /**
     * The content that the login screen leaves when the login is skipped: the synced content and
     * the default user profile, keyed by the advertising id, which is returned; it also keys the
     * play queue.
     */
    public static String login(Application application) {
        StandIn.sync(application);
        try {
            // getAdvertisingIdInfo throws checked exceptions; they are rethrown unchecked so that
            // callers and rules need no throws clause.
            String adId = AdvertisingIdClient.getAdvertisingIdInfo(application).getId();
            // The profile is stored under the product id and holds the advertising id, which tests
            // then use to find the play queue.
            new ContentProviderHelper<>(application.getContentResolver(),
                    RadioactiveContentProvider.getUserProfileUri(application.getString(R.string.contentprovider_authority)),
                    new UserProfileJsonMarshaller()).store(application.getString(R.string.product_id), new UserProfile(adId));
            return adId;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The content that the login screen leaves for the players: that of login, and the selected
     * item: the given station, playing and selected, and the playback type. Returns the
     * advertising id.
     */
    public static String loginWithStation(Application application, String stationId, PlaybackType playbackType) {
        String adId = login(application);
        new ContentProviderHelper<>(application.getContentResolver(),
                RadioactiveContentProvider.getSelectedItemUri(application.getString(R.string.contentprovider_authority)),
                new SelectedItemJsonMarshaller())
                .store(application.getString(R.string.product_id), new SelectedItem(stationId, stationId, "", null, playbackType));
        return adId;
    }

    /**
     * A rule for the tests that play: the content of loginWithStation before each test, and the
     * service's playback stopped after it.
     */
    public static ExternalResource loggedInWithStation(final String stationId, final PlaybackType playbackType) {
        return new ExternalResource() {
            @Override
            protected void before() {
                loginWithStation(RuntimeEnvironment.getApplication(), stationId, playbackType);
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    /**
     * Creates the service and runs its start command before anything can bind, as Android does for
     * startService followed by bindService; unbindService, as on Android, does not call
     * onServiceDisconnected. The client singleton, which would outlive the test, starts afresh.
     */
    public static RadioactiveMusicService start(Application application) {
        try {
            // The client's static singleton is cleared by reflection, so the next getInstance
            // makes a new one bound to this service. Renaming the field breaks this only when it
            // runs.
            Field instance = RadioactiveServiceClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(application, RadioactiveMusicService.class)
                .putExtra(RadioactiveMusicService.PRODUCT_ID_KEY, application.getString(R.string.product_id))
                .putExtra(RadioactiveMusicService.AUTHORITY_KEY, application.getString(R.string.contentprovider_authority))
                .putExtra(RadioactiveMusicService.NOTIFICATION_USE_BUTTONS_FLAG,
                        application.getResources().getBoolean(R.bool.use_notification_buttons));
        // buildService(...).get() runs no lifecycle, so onCreate and the start command are called
        // by hand, with start id 1.
        service = Robolectric.buildService(RadioactiveMusicService.class, intent).get();
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        binder = (IRadioactiveService) service.onBind(intent);
        // Screens that unbind while being destroyed must not make the others see the service as
        // disconnected.
        Shadows.shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every bindService to this component gets this one binder, whichever screen binds.
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RadioactiveMusicService.class), binder.asBinder());
        return service;
    }

    /**
     * Records the player states that the client reports from now on; the client is the one that
     * start made afresh.
     */
    public static List<PlayerState> playerStates() {
        // Synchronized because states can be added on the observable's thread while a test's
        // waitUntil reads the list.
        List<PlayerState> states = Collections.synchronizedList(new ArrayList<PlayerState>());
        RadioactiveServiceClient.getInstance().getPlayerStateObservable().subscribe(states::add);
        return states;
    }

    /**
     * Gives the service the start commands that the app has sent it with startService since.
     */
    public static void deliverStartCommands(Application application) {
        String serviceClass = RadioactiveMusicService.class.getName();
        Intent intent;
        // Reading the started services empties Robolectric's queue; intents for other services are
        // dropped unseen.
        while ((intent = Shadows.shadowOf(application).getNextStartedService()) != null) {
            if (intent.getComponent() != null && serviceClass.equals(intent.getComponent().getClassName())) {
                // Every delivered command gets start id 1.
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Stops what the service plays, so that no stream of a test goes on into the next.
     */
    public static void stop() {
        // Does nothing if start never ran or stop has already run, so the rule and a tearDown may
        // both call it.
        if (binder != null) {
            try {
                binder.doStopPlayback();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            // Cleared so that a later test cannot reach this test's service.
            binder = null;
            service = null;
        }
    }
}
