/*
 * Checks which notification topics the app holds and what it records in the default preferences
 * under currently_subscribed_channels. The first test runs login and the token service, then
 * subscribes from the prayer screen's dialog and checks that the station's channel joins the
 * auto-subscribe ones. The second test gives GcmPubSub a fresh singleton through reflection and
 * seeds an old subscription. It then waits first for login to drop topics that are no longer
 * valid, and then for emptied channel lists to leave only the product's topic. topics() reads the
 * instance's private topic set through reflection.
 */
package sg.vallavio.laylio.common.notifications;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.NotificationChannelJsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

import sg.vallavio.laylio.AppHost;
import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.StandIn;
import sg.vallavio.laylio.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio.schedule.GcmTokenIntentService;
import sg.vallavio.utils.SelectedItemHelper;

import static org.junit.Assert.assertEquals;

/**
 * The topics of the stand-in's channels: the product's "laylio-announcements" and laylio-gold's
 * call to prayer channel are tagged auto_subscribe, laylio-fm's call to prayer channel is not.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSubscriptionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginSubscribesTheAutoSubscribeChannelsAndThePrayerDialogAddsTheStationsChannel() {
        StandIn.sync(app);
        // The prayer screen opened below works on the selected station, whose channel is the one
        // the dialog adds.
        new SelectedItemHelper(app, app.getString(R.string.product_id), app.getString(R.string.contentprovider_authority))
                .setPlayingAndSelectedStationId("laylio-fm");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

        Robolectric.buildActivity(Laylio1LoginScreen.class).setup();
        // The token service is an IntentService whose recorded start is built and handled here, on
        // the test thread; get(0) needs login to have started it at least once.
        Robolectric.buildIntentService(GcmTokenIntentService.class,
                AppHost.takeStartedService(app, GcmTokenIntentService.class).get(0)).create().handleIntent();
        // Idled so work the service posted to the main thread lands before the preferences are
        // read.
        ShadowLooper.idleMainLooper();
        // Only the auto_subscribe channels are listed at this point; the selected station's
        // channel is absent until the dialog.
        assertEquals(new HashSet<>(Arrays.asList("laylio-announcements", "laylio-gold-call-to-prayer")),
                preferences.getStringSet("currently_subscribed_channels", null));

        CallToPrayerActivity activity = Robolectric.buildActivity(CallToPrayerActivity.class).setup().get();
        View notificationsButton = activity.findViewById(R.id.call_to_prayer_notifications_btn);
        // Shown once the station's call to prayer channels are read.
        AppHost.waitUntil("the notifications button", () -> notificationsButton.getVisibility() == View.VISIBLE);
        notificationsButton.performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the one the notifications button just opened, and its subscribe
        // button adds the station's channel.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subscribe_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new HashSet<>(Arrays.asList("laylio-announcements", "laylio-gold-call-to-prayer", "laylio-fm-call-to-prayer")),
                preferences.getStringSet("currently_subscribed_channels", null));
    }

    @Test
    public void storedSubscriptionsOfChannelsThatAreNoLongerValidAreUnsubscribed() throws Exception {
        StandIn.sync(app);
        // The singleton lives in a static field; setting it to null makes getInstance build a new
        // one, so no topics carry over from other tests.
        Field instance = GcmPubSub.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An earlier run subscribed a channel that the API no longer lists; the user chose nothing.
        GcmPubSub.getInstance(app).subscribe("token", "/topics/laylio-old", null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gcm.token", "token")
                .putStringSet("currently_subscribed_channels", new HashSet<>(Arrays.asList("laylio-old"))).commit();

        Robolectric.buildActivity(Laylio1LoginScreen.class).setup();
        // The product's own topic stays in place alongside the two auto-subscribe channels, while
        // the seeded old topic has to disappear.
        Set<String> valid = Set.of("/topics/laylio", "/topics/laylio-announcements", "/topics/laylio-gold-call-to-prayer");
        // Subscribing and unsubscribing happen after login returns, so the set is polled until it
        // matches.
        AppHost.waitUntil("the topics of the valid channels", () -> topics().equals(valid));

        // The API then lists no channels at all.
        ContentProviderHelper<List<NotificationChannel>> channels = new ContentProviderHelper<>(app.getContentResolver(),
                RadioactiveContentProvider.getNorificationChannelsUri(app.getString(R.string.contentprovider_authority)),
                new NotificationChannelJsonMarshaller());
        // An empty list for each of the three owners leaves no channel anywhere in the provider.
        for (String parent : Arrays.asList("laylio", "laylio-fm", "laylio-gold")) {
            channels.store(parent, new ArrayList<>());
        }
        AppHost.waitUntil("only the product's topic", () -> topics().equals(Set.of("/topics/laylio")));
    }

    /**
     * The topics that the GCM stand-in holds for this app instance.
     */
    @SuppressWarnings("unchecked")
    private Set<String> topics() {
        GcmPubSub pubSub = GcmPubSub.getInstance(app);
        try {
            Field topics = GcmPubSub.class.getDeclaredField("topics");
            topics.setAccessible(true);
            // The copy is made while holding the instance's monitor, so waitUntil compares a
            // snapshot rather than the live set.
            synchronized (pubSub) {
                return new HashSet<>((Set<String>) topics.get(pubSub));
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the calling test instead of returning an empty
            // set.
            throw new IllegalStateException(e);
        }
    }
}
