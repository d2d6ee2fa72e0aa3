/*
 * Runs the app's first screen. It starts background sync and location work, offers an optional
 * Facebook login, may play a splash video ad, and then hands off to a player or a station list.
 * onCreate reads resource values and builds the helpers and click streams, and onResume wires Rx
 * subscriptions that react to profile, product, station and prayer data. A skip click, whether
 * real or fired by performClick after an alarm, a Facebook login or an auto-skip, meets the latest
 * stations, selected item and ad configuration and runs the ad stream, whose end or error calls
 * launchNextActivity. The wasAdRequested and wasPlayingVideoAds flags carry ad state across
 * resumes, so a clicked ad resumes instead of being requested again.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.listeners.NotificationChannelsObservable;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio.calltoprayer.Laylio1PrayerAlarmService;
import sg.vallavio.laylio.common.CommonConstants;
import sg.vallavio.laylio.common.TupleGetB;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import sg.vallavio.laylio.common.login.LoginScreenBackgroundProcessManager;
import sg.vallavio.laylio.common.notifications.ChannelSubscriptionManager;
import sg.vallavio.laylio.common.notifications.NotificationPrefsObservableFactory;
import sg.vallavio.laylio.common.ops.SplashAdEventObservableOps;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleLayoutColorSubscriber;
import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsManager;
import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsPlayer;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.subscriber.ProductImageAndPrivacyPolicyReadySubscriber;
import sg.vallavio.laylio.common.subscriber.ProductVersionSupportSubscriber;
import sg.vallavio.laylio.common.utils.AlertDialogUtils;
import sg.vallavio.laylio.schedule.GcmTokenIntentService;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Serves both the launcher splash and a manual login screen; isSplash tells them apart by the
 * intent action. Each path out goes through launchNextActivity, which finishes this screen.
 */
public class Laylio1LoginScreen extends FragmentActivityWithSubscriptions {
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //Resources values
    private boolean useFacebook;
    /**
     * These are filled from resources by initResourcesValues, which must run before the background
     * process manager and selected item helper are built from them.
     */
    private String authority;
    private String productId;
    private String orgId;
    private String[] domainMappings;
    private String syncAccountName;
    private String syncAccountType;
    private boolean maintainSyncProcess;
    private String radioactiveApiBaseUrl;
    private String radioactiveAdswizzApiBaseUrl;
    private String radioactiveSongsApiBaseUrl;
    private long syncInterval;
    private String playerId;

    private ImageView backgroundImage;
    private ImageView appLogo;
    private ProgressBar loadingCircle;
    private RelativeLayout loginLayout;
    private View fbLoginBtn;
    private Button skipLoginBtn;
    private TextView fbloginAndOutLbl;
    private TextView privacyPolicyLbl;
    private View loginView;
    private MaterialRippleLayout loginRippleLayout;
    private MaterialRippleLayout skipRippleLayout;

    //splash ads views
    private RelativeLayout splashVideoFrame;
    private ProgressBar splashVideoLoadingCircle;
    private VideoView splashAdVideoView;
    private Button splashSkipBtn;

    private Tracker tracker;
    private SelectedItemHelper selectedItemHelper;
    private AdvertisingIdHelper adHelper;
    private FacebookHelper facebookHelper;
    private LoginScreenBackgroundProcessManager loginScreenBackgroundProcessManager;

    private SplashVideoAdsPlayer videoAdsPlayer;
    /**
     * Set when the user clicks the splash ad; onResume reads it to resume the paused ad and then
     * clears it.
     */
    private boolean wasPlayingVideoAds;

    private Observable<Map<String, List<PrayerInfo>>> prayerInfosObservable;
    /**
     * Starts false and becomes true only when the activity was started by a prayer alarm; onResume
     * turns true into a skip click.
     */
    private BehaviorSubject<Boolean> alarmReceivedSubjec;

    private Observable<View> skipBtnClickObservable;
    private Observable<View> privacyPolicyLblClickObservable;
    private Observable<View> splashSkipBtnClickObs;

    /**
     * True unless the screen was opened with the "manual_login" action.
     */
    private boolean isSplash;
    /**
     * Set once the splash ad starts playing and never cleared, so later resumes do not request
     * another ad.
     */
    private boolean wasAdRequested;
    /**
     * The splash ad streams; kept over pauses, as a clicked ad resumes after the user returns.
     */
    private final CompositeSubscription splashAdSubscriptions = new CompositeSubscription();
    private final CompositeSubscription facebookSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        tracker.trackApplicationStart();

        // Resource values first, because the manager constructor and initSync take productId,
        // authority, sync settings and URLs from them.
        initResourcesValues();
        loginScreenBackgroundProcessManager = new LoginScreenBackgroundProcessManager(this, productId, authority, orgId,
                getSupportLoaderManager());
        loginScreenBackgroundProcessManager.initSync(syncAccountName, syncAccountType, radioactiveApiBaseUrl,
                radioactiveAdswizzApiBaseUrl, radioactiveSongsApiBaseUrl, syncInterval, maintainSyncProcess, domainMappings);
        loginScreenBackgroundProcessManager.requestLocationPermission(this,
                getString(R.string.location_request_explanation));
        loginScreenBackgroundProcessManager.storeCurrentLocationToPref();
        // The layout must be set before initViews, since every findViewById there reads from it.
        setContentView(R.layout.login_screen_layout);

        initViews();

        selectedItemHelper = new SelectedItemHelper(getApplicationContext(), productId, authority);
        facebookHelper = new FacebookHelper(this);
        facebookHelper.startTrackingFacebookStatus();

        adHelper = new AdvertisingIdHelper(this);
        // Built after initViews because it wraps the splash video view found there.
        videoAdsPlayer = new SplashVideoAdsPlayer(splashAdVideoView);

        // A launcher intent, which carries another action, counts as a splash; only the
        // "manual_login" action turns isSplash off.
        isSplash = !"manual_login".equals(getIntent().getAction());
        if (facebookHelper.isLoggedInWithFacebook()) {
            // The label offers logout when a Facebook session already exists and login otherwise;
            // the button click handler keeps it in step later.
            fbloginAndOutLbl.setText(getResources().getString(R.string.logout_text));
        } else {
            fbloginAndOutLbl.setText(getResources().getString(R.string.login_text));
        }

        //make the skip button invisible for the non first login
        if (!isSplash || !useFacebook || facebookHelper.isLoggedInWithFacebook()) {
            // The skip button stays visible only on a splash launch with Facebook enabled and no
            // Facebook session yet; in every other case the user either cannot skip or is skipped
            // automatically in onResume.
            skipLoginBtn.setVisibility(View.INVISIBLE);
        }

        // The token service and the channel subscription manager start only when Play services
        // report success; a resolvable error shows a dialog and leaves them unstarted for this
        // creation.
        if (checkPlayServices()) {
            startService(new Intent(this, GcmTokenIntentService.class));
            // Keeps the topics in step with the token, the channels and the user's choices; it
            // observes the content resolver, so it outlives this screen.
            new ChannelSubscriptionManager(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(this))
                    .start(productId, new StationsObservable(authority).create(getContentResolver(), new Handler()),
                            new NotificationChannelsObservable(authority).create(getContentResolver(), new Handler()),
                            new NotificationPrefsObservableFactory(this).getNotificationPrefsObs());
        }

        // The skip click stream is kept in a field so onResume can subscribe to it several times:
        // once for the ad-and-launch path and once for tracking.
        skipBtnClickObservable = ObservableOps.clicks(skipLoginBtn);
        privacyPolicyLblClickObservable = ObservableOps.clicks(privacyPolicyLbl);
        privacyPolicyLbl.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_label)));

        // A BehaviorSubject hands its current value to each new subscriber, so the subscription
        // made in every onResume sees whether an alarm started the app.
        alarmReceivedSubjec = BehaviorSubject.create(false);
        if (getIntent().getBooleanExtra("action alarm received start app", false)) {
            // An alarm launch may arrive with the device locked; these flags show the window over
            // the lock screen and wake the display.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            alarmReceivedSubjec.onNext(true);
        }
        // distinctUntilChanged stops repeated equal prayer maps from starting the alarm service
        // again.
        prayerInfosObservable = new PrayerInfosObservable(authority)
                .create(getApplicationContext(), getSupportLoaderManager())
                .distinctUntilChanged();

        // The call to prayer screen opens on top, while this screen keeps running its own start-up
        // path.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getBoolean("to_start_call_to_prayer_activity", false)) {
                startActivity(new Intent(getApplicationContext(), CallToPrayerActivity.class));
            }
        }

        splashSkipBtnClickObs = ObservableOps.clicks(splashSkipBtn);
    }

    /**
     * Reads every configurable value from string, integer, bool and array resources, so product
     * builds differ only by resources.
     */
    private void initResourcesValues() {
        productId = getString(R.string.product_id);
        authority = getString(R.string.contentprovider_authority);
        // For an app name of "Radio" the player id becomes "Radio_android".
        playerId = getString(R.string.app_name) + "_android";
        syncAccountName = getString(R.string.sync_account_name);
        syncAccountType = getString(R.string.sync_account_type);
        radioactiveApiBaseUrl = getString(R.string.radioactive_api_base_url);
        radioactiveAdswizzApiBaseUrl = getString(R.string.radioactive_adswizz_api_base_url);
        radioactiveSongsApiBaseUrl = getString(R.string.radioactive_songs_api_base_url);
        // The resource holds seconds and is widened to a long for initSync.
        syncInterval = getResources().getInteger(R.integer.sync_interval_in_seconds);
        maintainSyncProcess = getResources().getBoolean(R.bool.maintain_sync_process);
        useFacebook = getResources().getBoolean(R.bool.use_facebook);
        domainMappings = getResources().getStringArray(R.array.domain_mapping);
        orgId = getResources().getString(R.string.org_id);
    }

    /**
     * Casts assume the layout's view types; a mismatch throws ClassCastException at start.
     */
    private void initViews() {
        loginView = findViewById(R.id.login_screen);
        backgroundImage = (ImageView) findViewById(R.id.loading_screen__img_bg);
        appLogo = (ImageView) findViewById(R.id.img__app_logo);
        loadingCircle = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner shows until the product subscriber in onResume reveals the login layout.
        loadingCircle.setVisibility(View.VISIBLE);

        loginLayout = (RelativeLayout) findViewById(R.id.layout__fblogin);
        // The login controls stay gone until the product data is ready.
        loginLayout.setVisibility(View.GONE);
        fbLoginBtn = findViewById(R.id.fblogin_view);
        loginRippleLayout = (MaterialRippleLayout) findViewById(R.id.ripple_fb_layout);
        skipLoginBtn = (Button) findViewById(R.id.img__btn_skiplogin);
        skipRippleLayout = (MaterialRippleLayout) findViewById(R.id.skip_login_ripple_layout);
        fbloginAndOutLbl = (TextView) findViewById(R.id.login_logout_text);
        privacyPolicyLbl = (TextView) findViewById(R.id.privacy_policy_lbl);

        splashVideoFrame = (RelativeLayout) findViewById(R.id.splash_video_frame);
        splashAdVideoView = (VideoView) findViewById(R.id.splash_video);
        splashVideoLoadingCircle = (ProgressBar) findViewById(R.id.splash_video_loading_circle);
        splashSkipBtn = (Button) findViewById(R.id.splash_video_skip_btn);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than 0 leads to a false return, so callers skip GCM work both when a
        // dialog is shown and when the activity finishes.
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("XXX", "This device is not supported.");
                // With no way to resolve the error the screen closes itself.
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        // Every subscription below is rebuilt on each resume, which is why the ad flags live in
        // fields rather than in the streams.
        super.onResume();

        tracker.trackLoginScreenOpenScreen();

        //call to prayer subscription
        addSubscription(alarmReceivedSubjec.distinct()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isReceived) {
                        // A true value replays the skip click, so an alarm launch passes through
                        // the same path as a manual skip.
                        if (isReceived) {
                            skipLoginBtn.performClick();
                        }
                    }
                }));

        // Runs before the network check so a default profile can be stored even when the device is
        // offline.
        createDefaultUserProfileWithAdId();

        if (!loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
            // The dialog only warns; the subscriptions below are still made, and an offline skip
            // launches the next screen directly.
            promptNoNetworkDialog();
        }

        facebookHelper.startTrackingFacebookStatus();
        // A successful Facebook login updates the stored user profile, hides both buttons and
        // continues through the same skip-click path as a manual skip. This subscription and the
        // one below stay over a pause, since a login's result comes before the screen resumes;
        // each onResume replaces the pair, and onDestroy ends it.
        facebookSubscriptions.clear();
        facebookSubscriptions.add(facebookHelper.getFacebookLoginSuccessObservable().subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean isFacebookLogin) {
                // A false value means no login happened and leaves the screen as it is.
                if (isFacebookLogin) {
                    tracker.trackLoginWithFacebook();
                    addSubscription(loginScreenBackgroundProcessManager.updateUserProfile());
                    fbLoginBtn.setVisibility(View.INVISIBLE);
                    skipLoginBtn.setVisibility(View.INVISIBLE);
                    skipLoginBtn.performClick();
                }
            }
        }));

        facebookSubscriptions.add(facebookHelper.getAccessTokenChangedObservable().subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean isAccessTokenChanged) {
                // A changed access token, for example after logout, also leaves the screen through
                // the skip path.
                if (isAccessTokenChanged) {
                    skipLoginBtn.performClick();
                }
            }
        }));

        //component subscription for changing colours
        addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(),
                loginScreenBackgroundProcessManager.getStationsObservable(), new PairUp())
                .subscribe(new SelectedItemRippleLayoutColorSubscriber(getListOfRippleLayout())));

        // RxJava's delay moves emissions to a background scheduler, so observeOn brings them back
        // to the main thread before the subscriber touches views. The half-second pause comes
        // before the login layout and images appear.
        addSubscription(loginScreenBackgroundProcessManager.getProductObservable()
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProductImageAndPrivacyPolicyReadySubscriber(this, loginLayout, loadingCircle,
                        privacyPolicyLbl, backgroundImage, appLogo)));

        // The same product stream is checked for version support; the subscriber receives a dialog
        // builder, the update message and label and the package name to offer an update.
        addSubscription(loginScreenBackgroundProcessManager.getProductObservable()
                .subscribe(new ProductVersionSupportSubscriber(this,
                        new AlertDialog.Builder(this), getString(R.string.update_app_message),
                        getString(R.string.update_app_label), getPackageName())));

        //Subscription to Ads
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When no location was stored the default string "NaN" parses to Double.NaN, so the ad
        // request gets NaN coordinates rather than a zero position.
        double latitude = Double.valueOf(preferences.getString("shared_latitude", String.valueOf(Double.NaN)));
        double longitude = Double.valueOf(preferences.getString("shared_longitude", String.valueOf(Double.NaN)));

        Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration>> stationWithAdswizzObservable =
                loginScreenBackgroundProcessManager.getStationWithAdswizzObservable(playerId, selectedItemHelper.getSelectedItemObservable(),
                        latitude, longitude);

        // Keeps only the ad configuration from each station-and-ad tuple, for the ad manager
        // factory below.
        final Observable<AdswizzConfiguration> adswizzConfigurationObservable = stationWithAdswizzObservable.map(
                new TupleGetB<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration>());

        // Captured once per onResume from the flags as they are now: after an ad has started or
        // been clicked, this is just(false) and no new splash ad is requested.
        final Observable<Boolean> shouldShowSplashAds = Observable.just(!(wasAdRequested || wasPlayingVideoAds));

        addSubscription(ObservableOps
                .mergeLatestWithClickstream(skipBtnClickObservable, stationWithAdswizzObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration> stationsWithAdswizz) {
                        // The tuple nests as ((stations, selected item), ad configuration); the
                        // playing station id comes from the selected item.
                        final List<Station> stations = stationsWithAdswizz.getA().getA();
                        final String stationId = stationsWithAdswizz.getA().getB().getPlayingStationId();

                        // Connectivity is checked at click time, not at resume time; offline
                        // clicks bypass ads entirely.
                        if (loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
                            // The ad stream goes into splashAdSubscriptions rather than the
                            // per-resume set, so a clicked ad survives the pause while the user is
                            // away.
                            splashAdSubscriptions.add(SplashAdEventObservableOps
                                    .toAdEventObs(adswizzConfigurationObservable, shouldShowSplashAds,
                                            new Func1<AdswizzConfiguration, SplashVideoAdsManager>() {
                                                @Override
                                                public SplashVideoAdsManager call(AdswizzConfiguration adswizzConfiguration) {

                                                    // A fresh ads manager is built for each
                                                    // configuration, bound to the video frame, player
                                                    // and skip button of this screen.
                                                    return new SplashVideoAdsManager(Laylio1LoginScreen.this,
                                                            adswizzConfiguration, splashVideoFrame, videoAdsPlayer,
                                                            splashSkipBtn);
                                                }
                                            })
                                    .subscribe(new Subscriber<AdEvent>() {
                                        @Override
                                        public void onCompleted() {
                                            // Completion of the ad stream, with or without an ad
                                            // shown, moves on to the next screen.
                                            launchNextActivity(stations, stationId);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            // An ad failure also moves on, so a broken ad never
                                            // leaves the user stuck on the splash.
                                            launchNextActivity(stations, stationId);
                                        }

                                        @Override
                                        public void onNext(AdEvent adEvent) {
                                            switch (adEvent.getType()) {
                                                case LOADED:
                                                    // Once an ad is loaded, the login view gives way to
                                                    // the video frame.
                                                    loginView.setVisibility(View.GONE);
                                                    splashVideoFrame.setVisibility(View.VISIBLE);
                                                    break;

                                                case STARTED:
                                                    splashVideoLoadingCircle.setVisibility(View.GONE);
                                                    // Marks the ad as requested so the next onResume
                                                    // builds shouldShowSplashAds as false.
                                                    wasAdRequested = true;
                                                    break;

                                                case CLICKED:
                                                    // Records the click so that returning to this screen
                                                    // resumes the paused ad.
                                                    wasPlayingVideoAds = true;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }));

                        } else {
                            // With no network the next screen opens straight away, using the
                            // stations already delivered.
                            launchNextActivity(stations, stationId);
                        }
                    }
                }));

        // resume the splash ad after returning from a clicked ad
        if (wasPlayingVideoAds && wasAdRequested) {
            videoAdsPlayer.resumeAd();
            // Cleared so a later resume does not resume again; wasAdRequested stays true, which
            // keeps new ad requests off.
            wasPlayingVideoAds = false;
        }

        // Auto-skip when Facebook is disabled, or on a splash launch with a session already
        // present. This runs after the ad-and-launch subscription exists, so the click reaches it.
        if (!useFacebook || (facebookHelper.isLoggedInWithFacebook() && isSplash)) {
            fbLoginBtn.setVisibility(View.INVISIBLE);
            skipLoginBtn.setVisibility(View.INVISIBLE);
            skipLoginBtn.performClick();
        }

        // Both are resubscribed on each resume, like the other click handlers.
        subscribeToFbLoginBtnClick();
        subscribeToPrivacyPolicyLblClick();

        // Records each skip click for tracking, including those fired by performClick after this
        // point.
        addSubscription(skipBtnClickObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                tracker.trackLoginScreenButtonClick("Skip for this session");
            }
        }));

        //call to prayer subscription
        addSubscription(this.prayerInfosObservable.subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<PrayerInfo>>>() {
            @Override
            public void onNext(Map<String, List<PrayerInfo>> prayerInfoMap) {
                // One non-empty prayer list is enough to start the alarm service, and break keeps
                // it to one start per emission. An empty map, or one whose lists are all empty,
                // starts nothing.
                for (Map.Entry<String, List<PrayerInfo>> entry : prayerInfoMap.entrySet()) {
                    if (!entry.getValue().isEmpty()) {
                        startPrayerAlarmService();
                        break;
                    }
                }
            }
        }));

        // The splash skip button stops the video and the ad stream and leaves at once, so the
        // stream's end opens no screen again. launchNextActivity already calls finish, so the
        // finish that follows is a second call.
        addSubscription(ObservableOps
                .mergeLatestWithClickstream(splashSkipBtnClickObs, stationWithAdswizzObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<List<Station>, SelectedItem>, AdswizzConfiguration> stationsWithAdswizz) {
                        final List<Station> stations = stationsWithAdswizz.getA().getA();
                        final String stationId = stationsWithAdswizz.getA().getB().getPlayingStationId();

                        splashAdVideoView.stopPlayback();
                        splashAdSubscriptions.clear();
                        launchNextActivity(stations, stationId);
                        finish();
                    }
                }));
    }

    /**
     * The service receives the product id and authority under fixed keys so it can read prayer
     * data from the same content provider.
     */
    private void startPrayerAlarmService() {
        Intent prayerTimeService = new Intent(this, Laylio1PrayerAlarmService.class);
        prayerTimeService.putExtra("product_id", productId);
        prayerTimeService.putExtra("authority", authority);
        startService(prayerTimeService);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Facebook tracking and its subscriptions last until destruction, matching the comment in
        // onResume.
        facebookHelper.stopTrackingFacebookStatus();
        facebookSubscriptions.unsubscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook helper, which needs it to finish a login started
        // from this screen.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fine location request is handled here.
        if (requestCode == CommonConstants.PERMISSION_REQUEST_FINE_LOCATION) {
            // An empty result array means the request was cancelled. A grant while location
            // services are off shows a dialog pointing to the settings; a denial shows nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    !loginScreenBackgroundProcessManager.isLocationServiceAvailable()) {
                AlertDialogUtils.constructAndShowDialog(this, R.string.location_request_alert_title,
                        R.string.alert_check_setting_msg, R.string.alert_check_setting_positive_btn, R.string.alert_dialog_negative_btn, false);
            }
        }
    }

    /**
     * After a logout the label offers the login again; a login leaves the screen once it succeeds,
     * and the label keeps offering it until then.
     */
    private void subscribeToFbLoginBtnClick() {
        addSubscription(ObservableOps.clicks(fbLoginBtn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        // With a session present the click logs out and the label returns to the
                        // login text.
                        if (facebookHelper.isLoggedInWithFacebook()) {
                            fbloginAndOutLbl.setText(getResources().getString(R.string.login_text));
                            facebookHelper.facebookLogout();
                        } else {
                            facebookHelper.facebookLogin(Laylio1LoginScreen.this,
                                    Arrays.asList("user_birthday"));
                            fbloginAndOutLbl.setText(getResources().getString(R.string.login_text));
                        }
                    }
                }));
    }

    /**
     * Finishing here removes the splash from the back stack, so Back in the next screen does not
     * return to it.
     */
    private void launchNextActivity(List<Station> stations, String stationId) {
        startActivity(getNextActivityIntent(stations, stationId));
        finish();
    }

    /**
     * Picks the screen from the station count. For one station, that station becomes playing and
     * selected and the stream player opens. For none, playback switches to podcast and the file
     * player opens. For several, the stream player opens only if the playing station id is in the
     * list; otherwise the station list opens, without the network extra.
     */
    private Intent getNextActivityIntent(List<Station> stations, String stationId) {
        Intent intent;
        // For example, stations [a] opens the stream player on a whatever the stored station id
        // is.
        if (stations.size() == 1) {
            selectedItemHelper.setPlayingAndSelectedStationId(stations.get(0).getId());
            intent = new Intent(this, StreamPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
        } else if (stations.isEmpty()) {
            selectedItemHelper.setPlaybackType(PlaybackType.PODCAST);
            intent = new Intent(this, FilePlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
        } else {
            // For stations [a, b, c] and id "b", b is set playing; for id "z" the user picks from
            // the list.
            if (selectedStationFound(stations, stationId)) {
                selectedItemHelper.setPlayingAndSelectedStationId(stationId);
                intent = new Intent(this, StreamPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
            } else {
                intent = new Intent(this, StationsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return intent;
    }

    /**
     * Compares with the list item's equals, so a null stationId matches nothing and falls through
     * to the station list.
     */
    private boolean selectedStationFound(List<Station> stations, String stationId) {
        for (Station s : stations) {
            if (s.getId().equals(stationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a profile holding only the advertising id, and only when no profile exists for this
     * product.
     */
    private void createDefaultUserProfileWithAdId() {

        final Uri uri = RadioactiveContentProvider.getUserProfileUri(authority);

        final ContentProviderHelper<UserProfile> helper = new ContentProviderHelper<>(getContentResolver(),
                uri, new UserProfileJsonMarshaller());

        // combineLatest emits once both streams have produced a value and again on each later
        // change of either.
        addSubscription(Observable.combineLatest(loginScreenBackgroundProcessManager.getUserProfileObservable(),
                adHelper.getAdIdObservable(), new Func2<Map<String, UserProfile>, String, UserProfile>() {
                    @Override
                    public UserProfile call(Map<String, UserProfile> productIdUserProfileMap, String adId) {
                        // If the map has no entry for productId, for example when it holds only
                        // another product's profile, a new profile is made from the ad id;
                        // otherwise null is returned and filtered out below.
                        if (!productIdUserProfileMap.containsKey(productId)) {
                            return new UserProfile(adId);
                        }
                        return null;
                    }
                })
                .filter(new NonNullFilter())
                .subscribe(new CrashlyticsLoggingSubscriber<UserProfile>() {
                    @Override
                    public void onNext(UserProfile userProfile) {
                        // Writes under productId through the content provider helper, as JSON via
                        // the marshaller.
                        helper.store(productId, userProfile);
                    }
                }));
    }

    /**
     * The list holds the login ripple and then the skip ripple, for the colour subscriber to
     * recolour from the selected item and stations.
     */
    private List<MaterialRippleLayout> getListOfRippleLayout() {
        List<MaterialRippleLayout> materialRippleLayouts = new ArrayList<>();
        materialRippleLayouts.add(loginRippleLayout);
        materialRippleLayouts.add(skipRippleLayout);
        return materialRippleLayouts;
    }

    /**
     * Links the privacy policy label to a web view of the product's policy.
     */
    private void subscribeToPrivacyPolicyLblClick() {
        // withLatestFrom gives the latest product on each click. The label opens the web view
        // only when the product has a privacy policy string, so clicks before the product loads,
        // or with none, do nothing.
        addSubscription(privacyPolicyLblClickObservable.withLatestFrom(loginScreenBackgroundProcessManager.getProductObservable(),
                new Func2<View, Product, Product>() {
                    @Override
                    public Product call(View clickedLabel, Product product) {
                        return product;
                    }
                }).subscribe(new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {
                if (product.getPrivacyPolicyString() != null) {
                    Intent privacyPolicyIntent = new Intent(Laylio1LoginScreen.this, WebViewActivity.class);
                    // The policy string goes under the "selected_item" extra key.
                    privacyPolicyIntent.putExtra("selected_item", product.getPrivacyPolicyString());
                    startActivity(privacyPolicyIntent);
                }
            }
        }));
    }

    /**
     * The dialog cannot be cancelled by touching outside or pressing Back, so the user must choose
     * a button.
     */
    private void promptNoNetworkDialog() {
        new AlertDialog.
                Builder(this).
                setCancelable(false).setTitle(R.string.network_connection_alert_title).
                setMessage(R.string.network_connection_alert_msg).
                setPositiveButton(R.string.network_connection_alert_proceed_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Proceed only dismisses, leaving the screen to continue on the offline
                        // path.
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The negative button closes the screen along with the dialog.
                finish();
            }
        }).show();
    }
}
