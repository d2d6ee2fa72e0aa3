package sg.vallavio.laylio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.SelectedItemJsonMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsPlayer;
import sg.vallavio.utils.SelectedItemHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Laylio1LoginScreen on the stand-in's data (two stations), its routing, the splash ad,
 * the version check and the links and dialogs of the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Laylio1LoginScreenTest {
    /**
     * Set afresh before each test from the running application, which Robolectric replaces for
     * every test.
     */
    private Application app;
    private String authority;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every ContentProviderHelper in these tests is built on this authority, so they read and
        // write the same store as the screens.
        authority = app.getString(R.string.contentprovider_authority);
        // Granted, so the screen asks for no permission and starts only the activities it routes to.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void routesToTheLivePlayerOfTheSelectedStationAfterTheSplashAd() throws Exception {
        StandIn.sync(app);
        new SelectedItemHelper(app, "laylio", authority).setPlayingAndSelectedStationId("laylio-gold");
        // The screen is built only once the selection can be read back, so it starts from
        // laylio-gold and not from whatever it would otherwise pick.
        AppHost.waitUntil("laylio-gold to be selected", () -> "laylio-gold".equals(selectedStation()));
        Laylio1LoginScreen screen = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get();

        View skip = screen.findViewById(R.id.img__btn_skiplogin);
        AppHost.waitUntil("the skip button", skip::isShown);
        skip.performClick();
        View splashSkip = screen.findViewById(R.id.splash_video_skip_btn);
        AppHost.waitUntil("the splash video", () -> screen.findViewById(R.id.splash_video_frame).isShown());
        // While the splash video shows, the login screen is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.login_screen).getVisibility());
        // The ad SDK pauses the ad when it is clicked and resumes it when the user comes back.
        VideoView video = (VideoView) screen.findViewById(R.id.splash_video);
        // videoAdsPlayer is private and reached by name, so renaming the field breaks this test
        // only when it runs.
        Field player = Laylio1LoginScreen.class.getDeclaredField("videoAdsPlayer");
        player.setAccessible(true);
        ((SplashVideoAdsPlayer) player.get(screen)).pauseAd();
        ((SplashVideoAdsPlayer) player.get(screen)).resumeAd();
        // After the pause and the resume, the video has to be playing again.
        assertTrue(video.isPlaying());
        AppHost.waitUntil("the splash's skip button", splashSkip::isShown);
        splashSkip.performClick();
        ShadowLooper.idleMainLooper();

        // The skip goes straight to the player of the stored station, and the login screen
        // finishes so that back does not return to it.
        assertEquals(StreamPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("laylio-gold", selectedStation());
        assertTrue(screen.isFinishing());
        // The skipped ad's video reports its end later: the player opens once.
        shadowOf((VideoView) screen.findViewById(R.id.splash_video)).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper();
        // The late completion must start nothing more, so the route to the player fires once.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withTwoStationsAndNoneSelectedOpensTheStationListWhoseChoiceOpensThePlayer() {
        StandIn.sync(app);
        Laylio1LoginScreen screen = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get();
        View skip = screen.findViewById(R.id.img__btn_skiplogin);
        AppHost.waitUntil("the skip button", skip::isShown);
        // The stand-in's product runs on this app's version.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        skip.performClick();
        Intent next = waitForNextActivity(screen);
        assertEquals(StationsListActivity.class.getName(), next.getComponent().getClassName());

        // laylio-gold, the second station, comes with no logo.
        ContentProviderHelper<List<Station>> stored = new ContentProviderHelper<>(app.getContentResolver(),
                RadioactiveContentProvider.getStationsUri(authority), new StationJsonMarshaller());
        String json = new StationJsonMarshaller().toJson(stored.get("laylio"));
        // Only the text from laylio-gold's key onwards is edited, so replaceFirst empties the
        // logos array that follows it, and the first station keeps its logos.
        int gold = json.indexOf("\"laylio-gold\"");
        // The pattern stops at the first ']', so it only matches a logos array whose entries hold
        // no array.
        stored.store("laylio", new StationJsonMarshaller().fromJson(json.substring(0, gold)
                + json.substring(gold).replaceFirst("\"logos\":\\[[^\\]]*\\]", "\"logos\":[]")));
        StationsListActivity list = Robolectric.buildActivity(StationsListActivity.class, next).setup().get();
        RecyclerView stations = (RecyclerView) list.findViewById(R.id.stations_list);
        // Both rows exist only once the list has bound both stations.
        AppHost.waitUntil("2 stations", () -> stations.getChildCount() == 2);
        // Row 1 is laylio-gold, the station without logos; tapping it must still open the player.
        stations.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(StreamPlayerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        AppHost.waitUntil("laylio-gold to be selected", () -> "laylio-gold".equals(selectedStation()));
    }

    @Test
    public void theLocationPermissionDeniedOnceIsAskedForAgainWithItsExplanation() {
        // With the permission denied and a rationale to show, the screen shows the explanation
        // toast and asks again.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Laylio1LoginScreen screen = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get();

        assertEquals(app.getString(R.string.location_request_explanation), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aProductThatNeedsANewerAppShowsTheUpdateDialog() throws Exception {
        // The path is relative to the working directory. The replace needs this exact spacing; if
        // the file's formatting differs, nothing changes, no dialog comes and waitUntil fails.
        String json = new String(Files.readAllBytes(new File("stubs/radioactiveapi/data/api/products/laylio.json").toPath()),
                StandardCharsets.UTF_8).replace("\"android\": \"1.0\"", "\"android\": \"99.0\"");
        new ContentProviderHelper<>(app.getContentResolver(), RadioactiveContentProvider.getProductsUri(authority),
                new ProductJsonMarshaller()).store("laylio", new ProductJsonMarshaller().fromJson(json));

        // Nothing is synced here; the screen sees only the product stored above, which needs
        // version 99.0.
        Robolectric.buildActivity(Laylio1LoginScreen.class).setup();
        AppHost.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_app_message), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.update_app_label), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void thePrivacyPolicyLinkOpensTheProductsPolicyInTheWebView() {
        StandIn.sync(app);
        Laylio1LoginScreen screen = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get();
        View link = screen.findViewById(R.id.privacy_policy_lbl);
        AppHost.waitUntil("the privacy policy link", link::isShown);
        link.performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals("http://127.0.0.1:8099/media/pages/privacy.html",
                ((TextView) page.findViewById(R.id.feed_web_url)).getText().toString());
    }

    @Test
    public void theFacebookButtonStartsTheSdkLoginAndLogsOut() {
        StandIn.sync(app);
        Laylio1LoginScreen screen = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get();
        View facebook = screen.findViewById(R.id.fblogin_view);
        AppHost.waitUntil("the Facebook button", facebook::isShown);
        facebook.performClick();
        ShadowLooper.idleMainLooper();
        // With no access token, the button starts the SDK's login activity.
        assertEquals(FacebookActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A token valid for one more hour (3600000 ms), so that the second click takes the logout
        // path.
        AccessToken.setCurrentAccessToken(new AccessToken("token", app.getString(R.string.facebook_app_id), "user",
                null, null, null, new Date(System.currentTimeMillis() + 3600000), new Date()));
        facebook.performClick();
        ShadowLooper.idleMainLooper();
        // Logout clears the SDK's current token and sets the label back to the login text.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(app.getString(R.string.login_text),
                ((TextView) screen.findViewById(R.id.login_logout_text)).getText().toString());
    }

    @Test
    public void resumedSeveralTimesTheScreenFollowsAFacebookLoginOnce() {
        StandIn.sync(app);
        // Without a network no splash ad comes between the login and the next screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<Laylio1LoginScreen> login = Robolectric.buildActivity(Laylio1LoginScreen.class).setup();
        // back from the privacy policy, twice
        login.pause().resume().pause().resume();

        AccessToken.setCurrentAccessToken(new AccessToken("token", app.getString(R.string.facebook_app_id), "user",
                null, null, null, new Date(System.currentTimeMillis() + 3600000), new Date()));
        try {
            // Exactly one next screen, however often the screen was resumed before the login
            // arrived.
            waitForNextActivity(login.get());
            assertNull(shadowOf(login.get()).getNextStartedActivity());
        } finally {
            // The current token is static in the SDK, so it is cleared even when an assertion
            // fails, or it would carry into other tests.
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void withoutANetworkTheScreenWarns() {
        // Nothing is synced; the warning depends only on there being no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Laylio1LoginScreen.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.network_connection_alert_title), shadowOf(dialog).getTitle().toString());
    }

    /**
     * Returns null when nothing is selected. The waits call equals on the literal, so a null
     * result is handled.
     */
    private String selectedStation() {
        SelectedItem item = new ContentProviderHelper<>(app.getContentResolver(),
                RadioactiveContentProvider.getSelectedItemUri(authority), new SelectedItemJsonMarshaller()).get("laylio");
        return item == null ? null : item.getPlayingStationId();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so the one the condition
     * saw has to be kept; a second call would return the next intent or null.
     */
    private static Intent waitForNextActivity(android.app.Activity screen) {
        Intent[] next = new Intent[1];
        AppHost.waitUntil("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }
}
