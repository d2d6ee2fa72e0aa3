package sg.vallavio.laylio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
    private static RadioactiveMusicService service;
    private static IRadioactiveService binder;

    private MusicServiceHost() {
    }

    /**
     * The content that the login screen leaves for the players: the synced content, the default
     * user profile with the advertising id, and the selected item: the given station, playing and
     * selected, and the playback type.
     */
    public static void loginWithStation(Application application, String stationId, PlaybackType playbackType) {
        StandIn.sync(application);
        String authority = application.getString(R.string.contentprovider_authority);
        String productId = application.getString(R.string.product_id);
        try {
            new ContentProviderHelper<>(application.getContentResolver(),
                    RadioactiveContentProvider.getUserProfileUri(authority), new UserProfileJsonMarshaller())
                    .store(productId, new UserProfile(AdvertisingIdClient.getAdvertisingIdInfo(application).getId()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new ContentProviderHelper<>(application.getContentResolver(),
                RadioactiveContentProvider.getSelectedItemUri(authority), new SelectedItemJsonMarshaller())
                .store(productId, new SelectedItem(stationId, stationId, "", null, playbackType));
    }

    /**
     * Creates the service and runs its start command before anything can bind, as Android does for
     * startService followed by bindService. The client singleton, which would outlive the test,
     * starts afresh.
     */
    public static RadioactiveMusicService start(Application application) {
        try {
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
        service = Robolectric.buildService(RadioactiveMusicService.class, intent).get();
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        binder = (IRadioactiveService) service.onBind(intent);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RadioactiveMusicService.class), binder.asBinder());
        return service;
    }

    /**
     * Gives the service the start commands that the app has sent it with startService since.
     */
    public static void deliverStartCommands(Application application) {
        String serviceClass = RadioactiveMusicService.class.getName();
        Intent intent;
        while ((intent = Shadows.shadowOf(application).getNextStartedService()) != null) {
            if (intent.getComponent() != null && serviceClass.equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Stops what the service plays, so that no stream of a test goes on into the next.
     */
    public static void stop() throws Exception {
        if (binder != null) {
            binder.doStopPlayback();
            binder = null;
            service = null;
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after the given time.
     */
    public static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
