/*
 * Opens the live player screen with the music service left unbound and checks where its toolbar
 * selector and side menu entries lead. setUp syncs the data, selects laylio-fm and builds the
 * activity before each test, and the tests read the started intents in the order the clicks
 * produced them.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.Executor;

import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.utils.SelectedItemHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live player's screen on the stand-in's data: its station selector and its side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerActivityTest {
    private StreamPlayerActivity player;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Syncs the app's content before the station is chosen and the screen is built.
        StandIn.sync(app);
        // The product id is the literal "laylio" here, not R.string.product_id.
        new SelectedItemHelper(app, "laylio", app.getString(R.string.contentprovider_authority))
                .setPlayingAndSelectedStationId("laylio-fm");
        // Playing is not part of these screens' jobs: the music service stays unbound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RadioactiveMusicService.class));
        // Built after the service is declared unbindable, so the screen's bind attempt fails.
        player = Robolectric.buildActivity(StreamPlayerActivity.class).setup().get();
    }

    @Test
    public void theStationSelectorOpensTheStationList() {
        shadowOf(player).clickMenuItem(R.id.btn_station_selector);
        // Runs what the click posted to the main looper, so the started activity is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(StationsListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSideMenuOpensTheLandingScreensOfTheProductsContentAndItsOwnScreens() {
        View feeds = player.findViewById(R.id.side_menu_feeds);
        // Shown once the product and its content are read; the drawer itself is closed.
        AppHost.waitUntil("the feeds entry", () -> feeds.getVisibility() == View.VISIBLE);

        feeds.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call gives the
        // screen started by the click just before it.
        Intent landing = shadowOf(player).getNextStartedActivity();
        assertEquals(FeedsLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(player.getString(R.string.feeds_label), landing.getStringExtra("selected_content_type"));
        player.findViewById(R.id.side_menu_contact_us).performClick();
        assertEquals(ContactUsLandingActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.side_menu_set_alarm).performClick();
        assertEquals(SetAlarmActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.side_menu_login_btn).performClick();
        Intent login = shadowOf(player).getNextStartedActivity();
        assertEquals(Laylio1LoginScreen.class.getName(), login.getComponent().getClassName());
        assertEquals("manual_login", login.getAction());
    }

    @Test
    public void aFailedFacebookProfileRequestLeavesTheSideMenuAsItIs() {
        Application app = RuntimeEnvironment.getApplication();
        // Kept so the finally block can restore it, since the executor is global to the SDK.
        Executor executor = FacebookSdk.getExecutor();
        // The profile request runs at once; Facebook cannot be reached here, so it fails.
        FacebookSdk.setExecutor(Runnable::run);
        // The token expires an hour (3600000 ms) from now and was refreshed now, so it is valid
        // while the test runs.
        AccessToken.setCurrentAccessToken(new AccessToken("token", app.getString(R.string.facebook_app_id), "user",
                null, null, null, new Date(System.currentTimeMillis() + 3600000), new Date()));
        try {
            StreamPlayerActivity loggedIn = Robolectric.buildActivity(StreamPlayerActivity.class).setup().get();
            // Lets anything the failed request posted to the main thread run before the check.
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.side_menu_logout_btn).getVisibility());
        } finally {
            // Clears the token and puts the old executor back so later tests see neither.
            AccessToken.setCurrentAccessToken(null);
            FacebookSdk.setExecutor(executor);
        }
    }
}
