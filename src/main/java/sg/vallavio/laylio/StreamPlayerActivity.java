/*
 * Drives the live-station player screen by joining reactive streams of stations, player state, the
 * selected item, user and product data, and per-station content into view updates and actions.
 * onCreate finds the views and reads the intent's network flag. Each onResume first rebuilds the
 * source streams in initObservables, then derives the "has content" streams, and only then wires
 * visibility, colours, click routing, play and stop, casting, song metadata, the programme label
 * and ads. Handlers are registered through addSubscriptions, and several setup methods read fields
 * that earlier onResume steps assign, so that order must be kept.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.FacebookSdk;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastState;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func6;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzCompanionDisplay;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Image;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio.common.adswizz.AdswizzWindowSubscriber;
import sg.vallavio.laylio.common.chromecast.ChromeCastHelper;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ShowtimeUtils;
import sg.vallavio.laylio.playqueue.PlayQueueListActivity;
import sg.vallavio.utils.ImageFinder;

/**
 * Player screen for live streams on top of PlayerActivity. The overrides below supply the layout
 * and view ids, and the stream fields are assigned again on every resume.
 */
public class StreamPlayerActivity extends PlayerActivity {
    /**
     * Copied from shared preferences on each resume. Together with the stored preference, it keeps
     * the battery dialog from showing again once it has been shown.
     */
    private boolean isBatteryOptimizationAlertDisplayed;
    private Observable<Map<String, List<String>>> djsObservable;
    private Observable<Map<String, List<String>>> programmesObservable;
    private Observable<View> djsShortcutObservable;
    private Observable<View> programmesShortcutObservable;
    /**
     * Holds at most one entry: the selected station's DJ ids, and only when that station has "djs"
     * enabled. Otherwise it holds an empty map (see toHasContentObservable).
     */
    private Observable<Map<String, List<String>>> hasDJsObservable;
    /**
     * Same rule as the DJ stream, applied with the "programmes" key to programme ids.
     */
    private Observable<Map<String, List<String>>> hasProgrammesObservable;
    /**
     * Full programme lists per station id, used only to pick the label of the programme airing
     * now.
     */
    private Observable<Map<String, List<Programme>>> programObservable;
    private Observable<AdswizzCompanionDisplay> adswizzInfoObservable;
    /**
     * Prayer infos per station id, with repeats of an equal map dropped.
     */
    private Observable<Map<String, List<PrayerInfo>>> prayerInfosObservable;
    private Observable<View> callToPrayerShortcutClickObservable;
    /**
     * True only when the selected item is a station and that station has a non-empty prayer list.
     */
    private Observable<Boolean> hasCallToPrayerObservable;
    private Observable<View> callStationShortcutClickObservable;
    /**
     * The selected station's phone number, or "" when it has none. It never emits null, so the
     * isEmpty checks downstream are safe.
     */
    private Observable<String> hasStationTelObservable;
    private Observable<View> playQueueShortcutClickObservable;
    private PowerManager powerManager;

    private SharedPreferences sharedPreferences;

    private FloatingActionMenu floatingActionsMenu;
    private FloatingActionButton shareActionButton;
    private FloatingActionButton djsShortcut;
    private FloatingActionButton shareShortcut;
    private FloatingActionButton programmesShortcut;
    private FloatingActionButton callToPrayerShortcut;
    private FloatingActionButton callStationShortcut;
    private FloatingActionButton playQueueShortcut;
    /**
     * True when playlists should show for the selected station. See toHasPlaylistsObservable for
     * how the product-level and station-level entries decide this.
     */
    private Observable<Boolean> hasPlaylistsObservable;
    private Observable<Map<String, List<Playlist>>> playlistsObservable;
    /**
     * Assigned in subscribeToShareShortcutClick from the merged share clicks and the latest player
     * state.
     */
    private Observable<StreamPlayerState> shareShortcutObservable;
    /**
     * Defaults to true and is replaced by the intent extra in onCreate. While false, the first
     * state of a resume does not start playback.
     */
    private boolean hasNetwork = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViewById in initViews returns null unless a layout holding these ids is already set,
        // so initViews must follow this call.
        super.onCreate(savedInstanceState);

        if(getIntent() != null) {
            // A caller that leaves out "device_has_network" gets true, so auto-play stays allowed.
            hasNetwork = getIntent().getBooleanExtra("device_has_network", true);
        }

        FacebookSdk.sdkInitialize(this);
        initViews();
        // Kept for checkBatteryOptimizationAndDisplayAlert, which runs on every resume.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // Hands the service client this activity's class name and the use_notification_buttons
        // flag from resources.
        getServiceClient().setNotificationAttributes(
                getClass().getName(), getResources().getBoolean(R.bool.use_notification_buttons));

        // Read on each resume for the stored coordinates and the battery-dialog flag, and written
        // when that dialog is shown.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Every shortcut field is used without null checks by the setup methods in onResume, so all
     * these ids must exist in player_layout.
     */
    private void initViews() {
        djsShortcut = (FloatingActionButton) findViewById(R.id.djs_fab);
        programmesShortcut = (FloatingActionButton) findViewById(R.id.shows_fab);
        floatingActionsMenu = (FloatingActionMenu) findViewById(R.id.menu2);

        shareActionButton = (FloatingActionButton) findViewById(R.id.share_fab_big);
        shareShortcut = (FloatingActionButton) findViewById(R.id.share_fab);
        callToPrayerShortcut = (FloatingActionButton) findViewById(R.id.call_to_prayer_fab);
        callStationShortcut = (FloatingActionButton) findViewById(R.id.phone_fab);
        playQueueShortcut = (FloatingActionButton) findViewById(R.id.playqueue_fab);
    }

    @Override
    public int getLayoutId() {
        return R.layout.player_layout;
    }

    /**
     * Runs at the start of every onResume, so each resume gets new source streams. The derived
     * streams and subscriptions built there read these fields, so this must run first.
     */
    private void initObservables() {
        // One authority string feeds all four content observables below.
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Moved to the main thread because subscribeToAdswizz hands these values to a subscriber
        // that opens a window.
        adswizzInfoObservable = getServiceClient().getAdswizzCompanionDisplayObs()
                                                  .observeOn(AndroidSchedulers.mainThread());
        // Emits, per station id, the list of DJ ids. toHasContentObservable later narrows it to
        // the selected station.
        djsObservable = (new DJsObservable(authority)).selectAllIds(this,
                getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        programmesObservable = (new ProgrammesObservable(authority)).selectAllIds(this,
                getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        // The click streams only emit views. Each is joined with a state stream later so a click
        // can act on current data.
        djsShortcutObservable = ObservableOps.clicks(djsShortcut)
                                             .observeOn(AndroidSchedulers.mainThread());
        programmesShortcutObservable = ObservableOps.clicks(programmesShortcut)
                                                    .observeOn(AndroidSchedulers.mainThread());
        callToPrayerShortcutClickObservable = ObservableOps.clicks(callToPrayerShortcut)
                                                           .observeOn(AndroidSchedulers.mainThread());
        callStationShortcutClickObservable = ObservableOps.clicks(callStationShortcut)
                                                          .observeOn(AndroidSchedulers.mainThread());
        playQueueShortcutClickObservable = ObservableOps.clicks(playQueueShortcut)
                                                     .observeOn(AndroidSchedulers.mainThread());

        // Unlike the id streams above, this one has no main-thread hop.
        // setupActiveProgrammeLabel applies observeOn after combining it.
        programObservable = (new ProgrammesObservable(authority)).create(
                this, getSupportLoaderManager());

        // distinctUntilChanged compares maps with equals, so a reload that yields equal content
        // does not recompute the prayer shortcut.
        prayerInfosObservable = (new PrayerInfosObservable(authority)).create(getApplicationContext(),
                getSupportLoaderManager()).distinctUntilChanged();

        // Same de-duplication as the prayer stream, so equal playlist maps do not re-run
        // toHasPlaylistsObservable's checks.
        playlistsObservable = new PlaylistsObservable(authority).create(getApplicationContext(),
                                                                        getSupportLoaderManager())
                                                                .distinctUntilChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must come before the lines below, which read the stream fields it assigns.
        initObservables();
        playbackTracker.trackStreamPlayerView();

        // Keeps the selected station's DJ ids only when the station has "djs" among its enabled
        // content.
        hasDJsObservable = toHasContentObservable("djs",
                djsObservable, getSelectedItemHelper().getSelectedItemObservable())
                .observeOn(AndroidSchedulers.mainThread());
        hasProgrammesObservable = toHasContentObservable("programmes",
                programmesObservable, getSelectedItemHelper().getSelectedItemObservable())
                .observeOn(AndroidSchedulers.mainThread());
        // Any non-station playback type yields false, which hides the prayer shortcut and counts
        // as "nothing to show" for the menu.
        hasCallToPrayerObservable = mapPrayerInfosWithSelectedStationIdToObs(prayerInfosObservable,
                                    getSelectedItemHelper().getSelectedItemObservable());
        // "audioplaylists" is the enabled-content key checked against the product's entry, not the
        // station's.
        hasPlaylistsObservable = toHasPlaylistsObservable("audioplaylists",
                playlistsObservable, getSelectedItemHelper().getSelectedItemObservable());

        // Coordinates are stored as strings. A missing key yields the string form of NaN, which
        // Double.valueOf parses back to NaN. For example, "1.35" becomes 1.35, while a malformed
        // string throws NumberFormatException here.
        double latitude = Double.valueOf(sharedPreferences.getString(
                "shared_latitude", String.valueOf(Double.NaN)));
        double longitude = Double.valueOf(sharedPreferences.getString(
                "shared_longitude", String.valueOf(Double.NaN)));
        // Read fresh on each resume, so a dialog shown on an earlier resume is not shown again.
        isBatteryOptimizationAlertDisplayed = sharedPreferences.getBoolean(
                "is_battery_optimization_dialog_displayed", false);

        // Finds the selected station in the station list and returns its phone number.
        hasStationTelObservable = getSelectedItemWithStationObs().map(new Func1<Tuple2<SelectedItem,
                List<Station>>, String>() {
            @Override
            public String call(Tuple2<SelectedItem, List<Station>> selectedItemWithStations) {
                // The id of the station currently playing, matched against each station's id
                // below.
                String selectedStationId = selectedItemWithStations.getA().getPlayingStationId();

                for (Station station : selectedItemWithStations.getB()) {
                    // Both the contact and its tel must be non-empty. A matching station with an
                    // empty tel falls through to "".
                    if (station.getId().equals(selectedStationId) && station.getContact() != null &&
                       !station.getContact().isEmpty()) {
                        String tel = station.getContact().getTel();
                        if (tel != null && !tel.isEmpty()) {
                            return tel;
                        }
                    }
                }

                // Returns "" instead of null so combineLatest consumers and the isEmpty checks
                // work the same whether or not a number exists.
                return "";
            }
        });

        // Combines hasDJs, hasProgrammes, hasCallToPrayer, hasPlaylists and hasStationTel. All of
        // them must be assigned above before this call.
        setupFloatingMenuVisibility(getSelectedItemHelper().getSelectedItemObservable());
        // Colours the menu and the shortcuts from the product and station on each emission of
        // productWithStationsObs.
        setupFloatingMenuColors();

        // distinctUntilChanged drops only a repeat of the last map, so a map that comes back after
        // another one is applied again.
        addSubscriptions(hasDJsObservable.distinctUntilChanged().subscribe(
                new SetVisibilityFromAssociatedContentSubscriber(djsShortcut)));
        // Re-applies visibility only when the narrowed programme map changes by equals.
        addSubscriptions(hasProgrammesObservable.distinctUntilChanged().subscribe(
                new SetVisibilityFromAssociatedContentSubscriber(programmesShortcut)));
        // These three hide or show one shortcut each. The menu as a whole is handled by
        // setupFloatingMenuVisibility.
        setupCallStationShortcutVisibility();
        setupCallToPrayerShortcutVisibility();
        setupPlayQueueButtonShortcutVisibility();

        // With one DJ, a click opens DJsDetailActivity for that DJ. With more than one, it opens
        // DJsActivity for the station.
        subscribeToOptionMenuClicks(hasDJsObservable, djsShortcutObservable, getSelectedItemHelper()
                                    .getSelectedItemObservable(), DJsDetailActivity.class,
                                    DJsActivity.class);
        // The same routing for programmes: the detail screen for a single programme, or the
        // fragments screen for several.
        subscribeToOptionMenuClicks(hasProgrammesObservable, programmesShortcutObservable,
                                    getSelectedItemHelper().getSelectedItemObservable(),
                                    ProgrammesDetailActivity.class, ProgrammesFragmentsActivity.class);
        // Opens the prayer screen only when a station id is selected.
        subscribeToCallToPrayerShortcutClick();

        // Gives null when the selected station id is not in the station list, and the filter drops
        // it, so every subscriber below gets a state with a station.
        Observable<StreamPlayerState> playerStateObservable = Observable.combineLatest(
                getStationsObservable(),
                getAdswizzZonesObservable(),
                getPlayerStateObservable(),
                getUserProfileObservable(),
                getProductObservable(),
                getSelectedItemHelper().getSelectedItemObservable(),
                new Func6<List<Station>, Map<String, AdswizzZones>, PlayerState, UserProfile, Product,
                    SelectedItem, StreamPlayerState>() {
                    @Override
                    public StreamPlayerState call(List<Station> stations, Map<String, AdswizzZones> adswizzZones,
                                                  PlayerState playerState, UserProfile userProfile,
                                                  Product product, SelectedItem selectedItem) {
                        // Runs each time any of the six sources emits, once all of them have
                        // emitted at least once.
                        String selectedStationId = selectedItem.getPlayingStationId();

                        for (Station station : stations) {
                            if (station.getId().equals(selectedStationId)) {
                                // The coordinates come from this resume's preference read. They
                                // stay fixed until the next resume even if the stored values
                                // change.
                                AdswizzParams adswizzParams = new AdswizzParams(
                                        userProfile.getId(),
                                        selectedStationId,
                                        userProfile.getGender(),
                                        userProfile.getDob(),
                                        product.getTags(),
                                        station.getLanguages(),
                                        true,
                                        getPlayerId(),
                                        latitude, longitude, null);
                                // adswizzZones.get returns null for a station with no zone entry,
                                // and that null is passed into the configuration as it is.
                                AdswizzConfiguration adswizzConfiguration = new AdswizzConfiguration(
                                        adswizzZones.get(selectedStationId),
                                        adswizzParams);

                                return new StreamPlayerState(station, adswizzConfiguration, playerState);
                            }
                        }

                        // Ends the lookup when no station in the list has the selected id.
                        return null;
                    }
                }).filter(new NonNullFilter()).observeOn(AndroidSchedulers.mainThread());

        // Share clicks read the latest state, so the message names the station currently selected.
        subscribeToShareShortcutClick(playerStateObservable);

        // A play click yields the latest StreamPlayerState, and its station and ad configuration
        // are used to start playback.
        Observable<StreamPlayerState> playButtonStateObservable = ObservableOps.mergeLatestWithClickstream(
                getPlayButtonObservable(), playerStateObservable).observeOn(AndroidSchedulers.mainThread());
        // combineLatest holds back a song until a player state exists, and then re-emits when
        // either the song or the state changes.
        Observable<SongWithPlayerState> songWithStateObservable = Observable.combineLatest(
                getServiceClient().getSongObservable().distinctUntilChanged(),
                playerStateObservable,
                new Func2<Song, StreamPlayerState, SongWithPlayerState>() {
                    @Override
                    public SongWithPlayerState call(Song song, StreamPlayerState streamPlayerState) {
                        return new SongWithPlayerState(song, streamPlayerState);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
        // Stop clicks carry the latest state so tracking can name the station being stopped.
        Observable<StreamPlayerState> stopButtonStateObservable = ObservableOps.mergeLatestWithClickstream(
                getStopButtonObservable(), playerStateObservable).observeOn(AndroidSchedulers.mainThread());

        // Re-emits whenever the selected item or station list changes as well as on state changes.
        // So while PLAYING, a change of station also records a playback start for the new station.
        addSubscriptions(
            Observable.combineLatest(
                getPlayerStateObservable().distinctUntilChanged(),
                getSelectedItemWithStationObs(),
                new PairUp<PlayerState, Tuple2<SelectedItem, List<Station>>>())
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayerState, Tuple2<SelectedItem, List<Station>>>>() {
                public void onNext(Tuple2<PlayerState, Tuple2<SelectedItem, List<Station>>> stateWithStationInfo) {
                    // Only the PLAYING state is tracked here. Stops are recorded in the stop-click
                    // handler.
                    if(stateWithStationInfo.getA() == PlayerState.PLAYING) {
                        for (Station station : stateWithStationInfo.getB().getB()) {
                            // Tracks the station whose id matches the playing station id. With no
                            // match, nothing is tracked.
                            if (station.getId().equals(stateWithStationInfo.getB().getA().getPlayingStationId())) {
                                playbackTracker.trackPlaybackStart(station.getId(), station.getName());
                                // Starts periodic tracking with the service client, for the same
                                // station as the start event just above.
                                playbackTracker.trackStreamPlayerAtFixedPeriod(station.getId(), station.getName(), getServiceClient());
                            }
                        }
                    }
                }
            }));

        // Resolves the Station object for the playing id. Unknown ids are filtered out, and an
        // unchanged station is dropped so cast logic reacts only to real station changes.
        Observable<Station> playingStationObservable = getSelectedItemWithStationObs().map(
                new Func1<Tuple2<SelectedItem, List<Station>>, Station>() {
            @Override
            public Station call(Tuple2<SelectedItem, List<Station>> selectedItemWithStation) {
                String selectedStationId = selectedItemWithStation.getA().getPlayingStationId();

                for (Station station : selectedItemWithStation.getB()) {
                    if (station.getId().equals(selectedStationId)) {
                        return station;
                    }
                }

                return null;
            }
        }).filter(new NonNullFilter()).distinctUntilChanged();

        // When the cast device connects, the current station is sent to it, and the station is
        // sent again whenever it changes while connected.
        subscribeToCastStateChanged(getChromeCastHelper().getCastStateObservable(), playingStationObservable);
        subscribeToCastPlayBtnClick(playingStationObservable);
        subscribeToCastStopBtnClick();
        // Keeps the button groups, the spinner and the music service notification in step with the
        // remote player's state.
        subscribeToRemoteMediaClientStateChanged();

        // The play and stop handlers both show the spinner first and then call the service.
        subscribeToPlayButtonClicks(playButtonStateObservable);
        subscribeToStopButtonClicks(stopButtonStateObservable);
        // Fills the artist and track labels and the album art. When there is no song, it falls
        // back to the station's name, description and logo.
        subscribeToSongChanges(songWithStateObservable);
        // Takes only the first player state of this resume, so the auto-play rule in
        // subscribeToInitialState does not fire again on later changes.
        subscribeToInitialState(playerStateObservable);
        // The label shows the name of the programme airing now, or the station name, and is
        // refreshed every minute.
        setupActiveProgrammeLabel(getSelectedItemHelper().getSelectedItemObservable(), playerStateObservable);
        // A click opens the dialer with the latest number from hasStationTelObservable.
        subscribeToCallStationShortcutClick(hasStationTelObservable);
        // Ad companion windows, de-duplicated across the whole resume.
        subscribeToAdswizz();
        // Runs after the subscriptions so the dialog opens over a fully wired screen.
        checkBatteryOptimizationAndDisplayAlert();
        subscribeToPlayQueueShortcutClick();
    }

    /**
     * Each stop click records the stop against the state's station, then asks the service to stop.
     */
    private void subscribeToStopButtonClicks(Observable<StreamPlayerState> stopButtonStateObservable) {
        addSubscriptions(
            stopButtonStateObservable.subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
                @Override
                public void onNext(StreamPlayerState streamPlayerState) {
                    playbackTracker.trackPlaybackStop(streamPlayerState.getStation().getId(),
                                                      streamPlayerState.getStation().getName());
                    // The spinner appears before stop so the screen shows a pending state until
                    // the player state updates.
                    showLoadingSpinner();
                    getServiceClient().stop();
                }
            }));
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.player__img_bg;
    }

    @Override
    public int getTitleTextViewId() {
        return -1;
    }

    /**
     * Shows the dialog only on Android M or later, only when the app is not exempt from battery
     * optimization, and only when the stored flag is false.
     */
    private void checkBatteryOptimizationAndDisplayAlert() {
        // isIgnoringBatteryOptimizations exists from API 23, which the SDK check guards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !powerManager.isIgnoringBatteryOptimizations(this.getPackageName()) &&
                !isBatteryOptimizationAlertDisplayed) {
            // Opens the system list of battery optimization settings, where the user can exempt
            // the app.
            final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            // Both buttons dismiss the dialog. The positive one also opens settings first.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.battery_optimization_alert_title))
                    .setMessage(getResources().getString(R.string.battery_optimization_alert_msg,
                                                         getResources().getString(R.string.app_name)))
                    .setPositiveButton(R.string.alert_check_setting_positive_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_negative_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .show();

            // Written as soon as the dialog shows, whichever button is pressed, so it is never
            // offered again while the preference remains set. apply writes in the background.
            sharedPreferences.edit()
                             .putBoolean("is_battery_optimization_dialog_displayed", true)
                             .apply();
        }
    }

    /**
     * Labels the screen with the programme airing now on the selected station, or with the station
     * name when none is airing.
     */
    private void setupActiveProgrammeLabel(
            Observable<SelectedItem> selectedItemObservable,
            Observable<StreamPlayerState> playerStateObservable) {
        // Recomputes on any new state, programme map or selected item. The current time is taken
        // inside the function, so it is evaluated at each emission.
        Observable<String> activeProgrammeLabelObservable = Observable.combineLatest(
            playerStateObservable,
            this.programObservable,
            selectedItemObservable,
            new Func3<StreamPlayerState, Map<String, List<Programme>>, SelectedItem, String>() {
                @Override
                public String call(StreamPlayerState streamPlayerState,
                                Map<String, List<Programme>> programsPerStation,
                                SelectedItem selectedItem) {
                    // Programmes are looked up by the playing station id, not by the id of the
                    // station held in the state.
                    String selectedStationId = selectedItem.getPlayingStationId();

                    // The first programme in list order with any active showtime wins. For
                    // example, if A has no showtime active now and B has one, the label is B's
                    // name.
                    if (programsPerStation.containsKey(selectedStationId)) {
                        for (Programme program : programsPerStation.get(selectedStationId)) {
                            for (Showtime showtime : program.getShowtimes()) {
                                // Each call creates a new DateTime, so each emission checks
                                // against the current time.
                                if (ShowtimeUtils.isActiveShowtime(new DateTime(), showtime)) {
                                    return program.getName();
                                }
                            }
                        }
                    }

                    // The fallback is the station name, which the share handler compares against
                    // to decide whether a programme name exists.
                    return streamPlayerState.getStation().getName();
                }
        }).observeOn(AndroidSchedulers.mainThread());

        // This first subscription sets the label as soon as all three sources have emitted.
        addSubscriptions(activeProgrammeLabelObservable.subscribe(
                new ActiveProgrammeLabelUpdateSubscription()));
        // Both subscriptions update the same label. The second one works the label out again every
        // minute.
        subscribeToPeriodicCheckForActiveProgramme(activeProgrammeLabelObservable);
    }

    /**
     * Each dial-pad click carries the latest number. An empty string still reaches the dialer if
     * the click comes before the shortcut is hidden.
     */
    private void subscribeToCallStationShortcutClick(Observable<String> hasStationTel) {
        addSubscriptions(
            ObservableOps.mergeLatestWithClickstream(
                callStationShortcutClickObservable,
                hasStationTel).subscribe(new CrashlyticsLoggingSubscriber<String>() {
                    @Override
                    public void onNext(String tel) {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(tel));
                        startActivity(intent);
                    }
                }));
    }

    /**
     * Once a minute, subscribes to the label stream again for one label, which works the label
     * out at that time, so a programme that starts or ends shows with no upstream emission.
     */
    private void subscribeToPeriodicCheckForActiveProgramme(
            final Observable<String> activeProgrammeLabelObservable) {
        // The first tick comes one minute after resume, not at once. The initial label comes from
        // the subscription in setupActiveProgrammeLabel.
        addSubscriptions(
            Observable.interval(1L,
                                TimeUnit.MINUTES)
                      .observeOn(AndroidSchedulers.mainThread())
                      .switchMap(new Func1<Long, Observable<String>>() {
                          @Override
                          public Observable<String> call(Long tick) {
                              return activeProgrammeLabelObservable.take(1);
                          }
                      })
                      .subscribe(new ActiveProgrammeLabelUpdateSubscription()));
    }

    /**
     * Writes each label into the programme label view. Both the live and the minutely
     * subscriptions use it.
     */
    private class ActiveProgrammeLabelUpdateSubscription extends CrashlyticsLoggingSubscriber<String> {
        @Override
        public void onNext(String activeProgrammeLabel) {
            // The leading space is only for display. The share handler trims the label before
            // comparing it with the station name.
            getActiveProgrammeLabel().setText(" " + activeProgrammeLabel);
        }
    }

    /**
     * Picks which controls show from the cast connection state, and starts casting the current
     * station on connect.
     */
    private void subscribeToCastStateChanged(Observable<Integer> castStateObservable,
                                             Observable<Station> playingStationObservable) {
        addSubscriptions(
            Observable.combineLatest(
                castStateObservable,
                playingStationObservable,
                new PairUp<Integer, Station>())
            .subscribeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, Station>>() {
                @Override
                public void onNext(Tuple2<Integer, Station> castStateWithPlayingStation) {
                    int castState = castStateWithPlayingStation.getA();
                    Station playingStation = castStateWithPlayingStation.getB();

                    // CONNECTED sends the station to the cast device and shows the spinner until
                    // the remote state reports back.
                    if (castState == CastState.CONNECTED) {
                        getChromeCastHelper().play(playingStation);
                        showChromeCastButtonGroup();
                        showCastLoadingSpinner();
                    } else if(castState == CastState.CONNECTING) {
                        showChromeCastButtonGroup();
                        showCastLoadingSpinner();
                    } else {
                        // Every other cast state returns to the local music service controls.
                        showMusicServiceButtonGroup();
                    }
                }})
        );
    }

    /**
     * Because combineLatest keeps the last click, after the first cast play click each new playing
     * station also triggers play on the cast device.
     */
    private void subscribeToCastPlayBtnClick(Observable<Station> playingStationObservable) {
        addSubscriptions(
            Observable
                .combineLatest(
                    getCastPlayBtnObservable(),
                    playingStationObservable,
                    new PairUp<View, Station>())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<View, Station>>() {
                    @Override
                    public void onNext(Tuple2<View, Station> buttonWithPlayingStation) {
                        getChromeCastHelper().play(buttonWithPlayingStation.getB());
                        showCastLoadingSpinner();
                    }
                }));
    }

    /**
     * Pauses the cast session and shows the spinner until the remote state updates the buttons.
     */
    private void subscribeToCastStopBtnClick() {
        addSubscriptions(
            getCastStopBtnObservable()
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View button) {
                        getChromeCastHelper().pause();
                        showCastLoadingSpinner();
                    }
                })
                        );
    }

    /**
     * Reacts to both the local player state and the remote media state. Either source changing
     * re-runs the branch below with the latest of the other.
     */
    private void subscribeToRemoteMediaClientStateChanged() {
        addSubscriptions(
            Observable.combineLatest(
                getPlayerStateObservable(),
                getChromeCastHelper().getRemoteMediaClientStateObservable(),
                new PairUp<PlayerState, Integer>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayerState, Integer>>() {
                @Override
                public void onNext(Tuple2<PlayerState, Integer> playerStateWithRemoteMediaState) {
                    PlayerState playerState = playerStateWithRemoteMediaState.getA();
                    int remoteMediaState = playerStateWithRemoteMediaState.getB();

                    // While the remote player is playing, a local PLAYING or CREATED state means
                    // the music service notification is still up, so it is closed.
                    if (remoteMediaState == MediaStatus.PLAYER_STATE_PLAYING) {
                        if (playerState == PlayerState.PLAYING || playerState == PlayerState.CREATED) {
                            getServiceClient().closeMusicServiceNotification(StreamPlayerActivity.this);
                        }

                        showChromeCastButtonGroup();
                        showCastStopButton();
                    } else if (remoteMediaState == MediaStatus.PLAYER_STATE_PAUSED
                            || remoteMediaState == MediaStatus.PLAYER_STATE_IDLE) {
                        showCastPlayButton();
                    } else if (remoteMediaState == ChromeCastHelper.REMOTECLIENTSTATE_DISCONNECTED) {
                        //means disconnected
                        showMusicServiceButtonGroup();
                    } else {
                        // Any other remote value, such as buffering, shows the spinner.
                        showCastLoadingSpinner();
                    }
                }})
            );
    }

    /**
     * Switches between the expandable menu and the single big share button. The menu is hidden and
     * the big share button shown only when the selected station has no DJs, programmes, prayer
     * times, playlists or phone number.
     */
    private void setupFloatingMenuVisibility(Observable<SelectedItem> selectedItemObservable) {
        addSubscriptions(
                Observable.combineLatest(
                    hasDJsObservable, hasProgrammesObservable, hasCallToPrayerObservable,
                    hasPlaylistsObservable, hasStationTelObservable, selectedItemObservable,
                    new Func6<Map<String, List<String>>, Map<String, List<String>>, Boolean,
                            Boolean, String, SelectedItem, Boolean>() {
                        @Override
                        public Boolean call(
                                Map<String, List<String>> hasDJsForStation,
                                Map<String, List<String>> hasProgrammesForStation,
                                Boolean hasCallToPrayer, Boolean hasPlaylist, String stationTel,
                                SelectedItem selectedItem) {
                            // The has-content maps hold only the selected station or nothing, so a
                            // lookup by this id is enough.
                            String selectedStationId = selectedItem.getPlayingStationId();

                            // A missing entry counts as an empty list. For example, with DJs {}
                            // and programmes {"s1":["p1"]} for station s1, the result is false and
                            // the menu stays visible.
                            List<String> djs = hasDJsForStation.get(selectedStationId) == null ?
                                    new ArrayList<String>() : hasDJsForStation.get(selectedStationId);
                            List<String> programmes = hasProgrammesForStation.get(selectedStationId) == null ?
                                    new ArrayList<String>() : hasProgrammesForStation.get(selectedStationId);

                            // All five conditions must hold for true. Any one kind of content
                            // keeps the menu.
                            return djs.isEmpty() && programmes.isEmpty() && !hasCallToPrayer && !hasPlaylist
                                    && stationTel.isEmpty();
                        }
                })
                .subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean hasNoItemsToShow) {
                        // true means there is nothing to show in the menu.
                        if(hasNoItemsToShow) {
                            floatingActionsMenu.setVisibility(View.GONE);
                            shareActionButton.setVisibility(View.VISIBLE);
                        } else {
                            floatingActionsMenu.setVisibility(View.VISIBLE);
                            shareActionButton.setVisibility(View.GONE);
                        }
                    }
                })
        );
    }

    /**
     * Shows or hides only the prayer shortcut. Its effect on the whole menu is handled in
     * setupFloatingMenuVisibility.
     */
    private void setupCallToPrayerShortcutVisibility() {
        addSubscriptions(
            hasCallToPrayerObservable
                    .subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean hasCallToPrayer) {
                            if(hasCallToPrayer) {
                                callToPrayerShortcut.setVisibility(View.VISIBLE);
                            } else {
                                callToPrayerShortcut.setVisibility(View.GONE);
                            }
                        }
                    }));
    }

    /**
     * Repeats of the same boolean are dropped before the view is touched.
     */
    private void setupPlayQueueButtonShortcutVisibility() {
        addSubscriptions(
            hasPlaylistsObservable
                .distinctUntilChanged()
                .subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean hasAudioPlaylists) {
                        if(hasAudioPlaylists) {
                            playQueueShortcut.setVisibility(View.VISIBLE);
                        } else {
                            playQueueShortcut.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    /**
     * An empty tel hides the dial shortcut. Any non-empty string shows it.
     */
    private void setupCallStationShortcutVisibility() {
        addSubscriptions(
            hasStationTelObservable
                .distinctUntilChanged()
                .subscribe(new CrashlyticsLoggingSubscriber<String>() {
                    @Override
                    public void onNext(String tel) {
                        if(!tel.isEmpty()) {
                            callStationShortcut.setVisibility(View.VISIBLE);
                        } else {
                            callStationShortcut.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    /**
     * Uses getPrimaryColor for the product and station, on each emission of
     * productWithStationsObs.
     */
    private void setupFloatingMenuColors() {
        addSubscriptions(
            productWithStationsObs
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {
                    @Override
                    public void onNext(Tuple2<Product, Station> tuple) {
                        Colour primary = getPrimaryColor(tuple.getA(), tuple.getB());
                        // Color.rgb gives a fully opaque colour from the 0-255 channel values.
                        int color = Color.rgb(primary.getR(), primary.getG(), primary.getB());

                        shareActionButton.setColorNormal(color);
                        floatingActionsMenu.setMenuButtonColorNormal(color);
                        // Turns off the menu icon's rotation animation whenever the colours are
                        // applied.
                        floatingActionsMenu.setIconAnimated(false);

                        // The pressed colour matches the normal colour, so pressing a button does
                        // not change its shade.
                        floatingActionsMenu.setMenuButtonColorPressed(color);
                        shareActionButton.setColorPressed(color);
                        djsShortcut.setColorPressed(color);
                        shareShortcut.setColorPressed(color);
                        programmesShortcut.setColorPressed(color);
                        callToPrayerShortcut.setColorPressed(color);
                        callStationShortcut.setColorPressed(color);
                        playQueueShortcut.setColorPressed(color);

                        // Gives every FloatingActionButton child of the menu the normal colour.
                        // Other child views are skipped by the instanceof check.
                        for(int i = 0; i < floatingActionsMenu.getChildCount(); i++) {
                            View child = floatingActionsMenu.getChildAt(i);
                            if(child != null && child instanceof FloatingActionButton) {
                                ((FloatingActionButton) child).setColorNormal(color);
                            }
                        }
                    }
                }));
    }

    /**
     * Either share button shares text built from the labels now on screen.
     */
    private void subscribeToShareShortcutClick(Observable<StreamPlayerState> playerStateObservable) {
        // Merges the two share buttons into one click stream, so either one triggers the same
        // message.
        Observable<View> shareShortcutClicksObservable = Observable.merge(
                ObservableOps.clicks(shareShortcut).observeOn(AndroidSchedulers.mainThread()),
                ObservableOps.clicks(shareActionButton).observeOn(AndroidSchedulers.mainThread()));
        shareShortcutObservable = ObservableOps.mergeLatestWithClickstream(shareShortcutClicksObservable,
                                                                           playerStateObservable);

        addSubscriptions(
            shareShortcutObservable.subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
                @Override
                public void onNext(StreamPlayerState playerState) {
                    String messageTitle = getResources().getString(R.string.sharing_msg_title);
                    Station station = playerState.getStation();
                    // The station name is trimmed to match the trimmed label text it is compared
                    // with below.
                    String stationName = station.getName().trim();
                    String track = getTrackLabel().getText().toString().trim();
                    String artist = getArtistLabel().getText().toString().trim();
                    String programmeName = getActiveProgrammeLabel().getText().toString().trim();
                    // When no song is known, setSongMetadataText puts the station name in the
                    // artist label, so this comparison detects song metadata. For example, artist
                    // "Adele" with station "Radio One" gives the song message.
                    boolean hasAudioMetadata = !artist.equals(stationName);
                    // The programme label falls back to the station name, and trimming removes its
                    // leading space, so an equal value means no programme is airing.
                    boolean hasProgrammeName = !programmeName.equals(stationName);

                    // @formatter:off
                    String message =
                            hasAudioMetadata ?
                                    getResources().getString(R.string.sharing_song_msg_detail, track, artist, playerState.getStation().getName()) :
                            hasProgrammeName ?
                                    getResources().getString(R.string.sharing_show_msg_detail, programmeName, station.getName()) :
                            getResources().getString(R.string.sharing_station_msg_detail, station.getName());
                    // The download link is appended after the chosen message, separated by a
                    // space.
                    String downloadLink = getResources().getString(R.string.sharing_msg_download_link);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, messageTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, message + " " + downloadLink);
                    // The chooser lets the user pick the target app every time.
                    startActivity(Intent.createChooser(intent, "Share via"));
                    // @formatter:on
                }
            }));
    }

    /**
     * Opens the list screen when the station has several items, the detail screen when it has
     * exactly one, and nothing when it has none.
     */
    private void subscribeToOptionMenuClicks(Observable<Map<String, List<String>>> hasObservable,
                                             Observable<View> clicksObservable,
                                             Observable<SelectedItem> selectedItemObservable,
                                             final Class<? extends FragmentActivity> specificItemContentActivity,
                                             final Class<? extends FragmentActivity> allItemContentDisplayActivity) {
        // Joined with the selected item so a click knows which station's entry to read.
        Observable<Tuple2<Map<String, List<String>>, SelectedItem>> hasContentWithSelectedItemObservable =
                Observable.combineLatest(hasObservable, selectedItemObservable,
                        new PairUp<Map<String, List<String>>, SelectedItem>());

        addSubscriptions(
            ObservableOps.mergeLatestWithClickstream(clicksObservable, hasContentWithSelectedItemObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Map<String, List<String>>, SelectedItem>>() {
                    @Override
                    public void onNext(Tuple2<Map<String, List<String>>, SelectedItem> hasContentWithSelectedItem) {
                        String selectedStationId = hasContentWithSelectedItem.getB().getPlayingStationId();
                        Map<String, List<String>> itemsPerStationMap = hasContentWithSelectedItem.getA();

                        // A missing key or an empty list ignores the click.
                        if (itemsPerStationMap.containsKey(selectedStationId) &&
                                !itemsPerStationMap.get(selectedStationId).isEmpty()) {
                            if (itemsPerStationMap.get(selectedStationId).size() > 1) {
                                // With several items, the station id is passed both as the
                                // selected item and as its parent.
                                startNextActivity(allItemContentDisplayActivity, selectedStationId,
                                        selectedStationId);
                            } else {
                                // With one item, its id is the selected item and the station is
                                // its parent.
                                String id = itemsPerStationMap.get(selectedStationId).get(0);
                                startNextActivity(specificItemContentActivity, id, selectedStationId);
                            }
                        }
                    }

                    // Both screens receive the same two extras, and the target class decides how
                    // to read them.
                    private void startNextActivity(Class<? extends FragmentActivity> clazz,
                                                   String selectedItem, String selectedItemParentId) {
                        Intent intent = new Intent(StreamPlayerActivity.this, clazz);
                        intent.putExtra("selected_item", selectedItem);
                        intent.putExtra("selected_item_parent_id", selectedItemParentId);
                        startActivity(intent);
                    }
                })
        );
    }

    @NonNull
    private Observable<Map<String, List<String>>> toHasContentObservable(final String key,
            Observable<Map<String, List<String>>> contentObservable,
            Observable<SelectedItem> selectedItemObservable) {
        return Observable.combineLatest(
            getEnabledContentObservable(),
            contentObservable,
            selectedItemObservable,
            new Func3<Map<String, Set<String>>, Map<String, List<String>>, SelectedItem,
                    Map<String, List<String>>>() {

                @Override
                public Map<String, List<String>> call(Map<String, Set<String>> enabledContentPerStation,
                                                      Map<String, List<String>> contentPerStation,
                                                      SelectedItem selectedItem) {
                    Map<String, List<String>> hasContentPerStation = new HashMap<>();
                    String stationId = selectedItem.getPlayingStationId();
                    // All three checks must pass: the station has enabled content, the key is
                    // among it, and the content map has the station.
                    if (enabledContentPerStation.containsKey(stationId) &&
                            enabledContentPerStation.get(stationId).contains(key) &&
                            contentPerStation.containsKey(stationId)) {
                        hasContentPerStation.put(stationId, contentPerStation.get(stationId));
                    }

                    return hasContentPerStation;
                }
            });
    }

    /**
     * Each play click records a start, shows the spinner, asks the service to play the state's
     * station with its ad configuration, then records the play.
     */
    private void subscribeToPlayButtonClicks(Observable<StreamPlayerState> playButtonStateObservable) {
        addSubscriptions(playButtonStateObservable
                .subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
                    @Override
                    public void onNext(StreamPlayerState playButtonWithPlayerState) {
                        playbackTracker.trackPlaybackStart(playButtonWithPlayerState.getStation().getId(),
                                                           playButtonWithPlayerState.getStation().getName());
                        showLoadingSpinner();
                        getServiceClient().play(playButtonWithPlayerState.getStation(),
                                                playButtonWithPlayerState.getConfiguration());
                        // Recorded after play is requested, while the start event above is
                        // recorded before it.
                        playbackTracker.trackPlaybackPlay(playButtonWithPlayerState.getStation().getId(),
                                                          playButtonWithPlayerState.getStation().getName());
                    }
                }));
    }

    /**
     * Updates the artist and track labels and the album art on each song or state change.
     */
    private void subscribeToSongChanges(Observable<SongWithPlayerState> songWithStateObservable) {
        addSubscriptions(
            songWithStateObservable
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<SongWithPlayerState>() {
                    @Override
                    public void onNext(SongWithPlayerState songWithPlayerState) {
                        Song song = songWithPlayerState.getSong();
                        StreamPlayerState playerState = songWithPlayerState.getState();

                        // A null song means no metadata, so the station stands in for it.
                        if (song != null) {
                            // Stopping the cancellation timeout happens only when a song arrives.
                            stopCancellationTimeout();
                            setSongMetadataText(song.getArtist(), song.getTrack());

                            // A song with a cover loads it with the generic art as placeholder,
                            // and its artist and track labels stay as set above.
                            if (song.getCoverUrl() != null && !song.getCoverUrl().isEmpty()) {
                                Picasso.with(StreamPlayerActivity.this)
                                        .load(song.getCoverUrl())
                                        .placeholder(R.drawable.generic_img_albumart)
                                        .into(getAlbumartImage());
                            } else {
                                // Without a cover, the station logo and the station name and
                                // description replace the labels just set.
                                setAlbumartUsingStationLogo(playerState.getStation());
                                setSongMetadataText(
                                        playerState.getStation().getName(),
                                        playerState.getStation().getDescription());

                            }
                        } else {
                            // Same fallback as a song without a cover.
                            setAlbumartUsingStationLogo(playerState.getStation());
                            setSongMetadataText(
                                    playerState.getStation().getName(),
                                    playerState.getStation().getDescription());
                        }
                    }
                }));
    }

    /**
     * distinct drops any display equal to one seen earlier in this subscription, not just the last
     * one, so each companion opens at most once per resume.
     */
    private void subscribeToAdswizz() {
        addSubscriptions(
            adswizzInfoObservable.distinct()
                .subscribe(new AdswizzWindowSubscriber(this, AdswizzCompanionDialogActivity.class)));
    }

    /**
     * Colours the spinner and the metadata bar for the station of the first state of this resume.
     * While the device has network, it also asks the service to play when that state is one of
     * those below, so play is asked once per resume and not again on later states.
     */
    private void subscribeToInitialState(Observable<StreamPlayerState> playerStateObservable) {
        addSubscriptions(playerStateObservable.take(1)
                .subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
                    @Override
                    public void onNext(StreamPlayerState streamPlayerState) {
                        // The first combined state is only used for colours and the auto-play
                        // rule.
                        PlayerState currentState = streamPlayerState.getCurrentState();
                        Station selectedStation = streamPlayerState.getStation();
                        AdswizzConfiguration adswizzConfiguration = streamPlayerState.getConfiguration();

                        // Uses the station's own primary colour directly, not getPrimaryColor with
                        // the product.
                        Colour primary = selectedStation.getColours().getPrimary();
                        getLoadingSpinner().getIndeterminateDrawable().setColorFilter(
                                Color.rgb(primary.getR(), primary.getG(), primary.getB()),
                                PorterDuff.Mode.SRC_ATOP);
                        // The alpha comes from the titlebar_opacity integer resource, and
                        // Color.argb expects it in 0-255.
                        getPlayerMetadataView().setBackgroundColor(
                                Color.argb(getResources().getInteger(R.integer.titlebar_opacity),
                                        primary.getR(), primary.getG(), primary.getB()));

                        // For these four states the first state of the resume restarts playback of
                        // the selected station when the device has network.
                        if ((currentState == PlayerState.CREATED || currentState == PlayerState.PLAYING
                                || currentState == PlayerState.FINISHED || currentState == PlayerState.PAUSED)
                                && hasNetwork) {
                            getServiceClient().play(selectedStation, adswizzConfiguration);
                        }
                    }
                }));
    }

    /**
     * Opens the prayer screen with no extras, and only when the selected item has a non-empty
     * station id.
     */
    private void subscribeToCallToPrayerShortcutClick() {
        addSubscriptions(
            ObservableOps.mergeLatestWithClickstream(callToPrayerShortcutClickObservable,
                                                     getSelectedItemHelper().getSelectedItemObservable())
                    .subscribe(new CrashlyticsLoggingSubscriber<SelectedItem>() {
                        @Override
                        public void onNext(SelectedItem selectedItem) {
                            if (selectedItem.getPlayingStationId() != null &&
                               !selectedItem.getPlayingStationId().isEmpty()) {
                                Intent intent = new Intent(getApplicationContext(),
                                                           CallToPrayerActivity.class);
                                startActivity(intent);
                            }
                        }
                    }));
    }

    /**
     * Every click opens the play queue list, with no extras and no check on the selected item.
     */
    private void subscribeToPlayQueueShortcutClick() {
        addSubscriptions(
            playQueueShortcutClickObservable
                    .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                        @Override
                        public void onNext(View view) {
                            Intent intent = new Intent(getApplicationContext(), PlayQueueListActivity.class);
                            startActivity(intent);
                        }
                    }));
    }

    /**
     * Loads a station logo sized for the album art view. When the station is null or no logo is
     * found, the current image stays.
     */
    private void setAlbumartUsingStationLogo(Station station) {
        if (station != null) {
            ImageFinder finder = new ImageFinder(station.getLogos());
            // The view's width and height are 0 until it has been laid out, and ImageFinder
            // receives them as they are.
            Image logo = finder.findImage(getAlbumartImage().getWidth(), getAlbumartImage().getHeight());
            if (logo != null) {
                Picasso.with(this)
                        .load(logo.getUrl().toString())
                        .placeholder(R.drawable.generic_img_albumart)
                        .into(getAlbumartImage());
            }
        }
    }

    /**
     * Yields true only for station playback with a non-empty prayer list for that station.
     */
    private Observable<Boolean> mapPrayerInfosWithSelectedStationIdToObs(
            Observable<Map<String, List<PrayerInfo>>> prayerInfosObservable,
            Observable<SelectedItem> selectedItemObservable) {
        return Observable.combineLatest(
                prayerInfosObservable,
                selectedItemObservable,
                new Func2<Map<String, List<PrayerInfo>>, SelectedItem, Boolean>() {
                    @Override
                    public Boolean call(Map<String, List<PrayerInfo>> callToPrayerPerStation,
                                        SelectedItem selectedItem) {
                        if (selectedItem.getPlaybackType() == PlaybackType.STATION) {
                            String stationId = selectedItem.getPlayingStationId();
                            // A missing key or an empty list gives false.
                            return callToPrayerPerStation.containsKey(stationId) &&
                                  !callToPrayerPerStation.get(stationId).isEmpty();
                        }

                        return false;
                    }
                });
    }

    /**
     * Decides playlist visibility from the product's enabled content, then from the product-level
     * and station-level playlist entries.
     */
    private Observable<Boolean> toHasPlaylistsObservable(final String key,
            Observable<Map<String, List<Playlist>>> playlistsObservable,
            Observable<SelectedItem> selectedItemObservable) {
        return Observable.combineLatest(
            getEnabledContentObservable(),
            playlistsObservable,
            selectedItemObservable,
            new Func3<Map<String, Set<String>>, Map<String, List<Playlist>>, SelectedItem, Boolean>() {
                @Override
                public Boolean call(Map<String, Set<String>> enabledContentPerStation,
                                 Map<String, List<Playlist>> playlistsPerStation,
                                 SelectedItem selectedItem) {
                    // The product id from resources is the key both maps are read with at the
                    // product level.
                    String productId = getString(R.string.product_id);
                    String stationId = selectedItem.getPlayingStationId();

                    // The enabled-content lookup uses the product id here, unlike
                    // toHasContentObservable, which uses the station id.
                    if (enabledContentPerStation.get(productId) != null) {
                        //means product does not support audio playlists
                        if (!enabledContentPerStation.get(productId).contains(key)) {
                            return false;
                        }

                        //playlists exist only for the station, not for the product
                        if (!playlistsPerStation.containsKey(productId) &&
                                playlistsPerStation.containsKey(stationId)) {
                            return false;
                        }

                        // Every entry is checked: an empty list of the product or of the station
                        // gives false.
                        for (Map.Entry<String, List<Playlist>> playlistsPerStationEntry :
                                playlistsPerStation.entrySet()) {
                            // For example, with {"prod":[p1], "s1":[]} and s1 selected, the s1
                            // entry is empty, so the result is false. With {"prod":[p1]}, the
                            // result is true.
                            if (playlistsPerStationEntry.getKey().equals(productId) &&
                                    playlistsPerStationEntry.getValue().isEmpty()) {
                                return false;
                            } else if (playlistsPerStationEntry.getKey().equals(stationId) &&
                                    playlistsPerStationEntry.getValue().isEmpty()) {
                                return false;
                            }
                        }

                        // Also reached when neither the product nor the station has a playlist
                        // entry, since the loop then finds nothing to reject.
                        return true;
                    }

                    // Reached when the product has no enabled-content entry.
                    return false;
                }
            });
    }

    /**
     * The station fallbacks pass the station name as artist and the description as track.
     */
    private void setSongMetadataText(String songArtist, String track) {
        getArtistLabel().setText(songArtist);
        getTrackLabel().setText(track);
    }

    /**
     * Pairs the latest song with the latest player state for subscribeToSongChanges. The song may
     * be null, which that handler checks for.
     */
    private class SongWithPlayerState {
        private Song song;
        private StreamPlayerState state;

        public SongWithPlayerState(Song song, StreamPlayerState state) {
            this.song = song;
            this.state = state;
        }

        public Song getSong() {
            return song;
        }

        public StreamPlayerState getState() {
            return state;
        }
    }

    /**
     * The immutable state emitted by the combined stream: the station, the ad configuration built
     * for it, and the player state. After the non-null filter, the station is always one from the
     * current station list.
     */
    public class StreamPlayerState {
        private final Station station;
        private final AdswizzConfiguration configuration;
        private final PlayerState currentState;

        public StreamPlayerState(Station station, AdswizzConfiguration configuration,
                                 PlayerState currentState) {
            this.station = station;
            this.configuration = configuration;
            this.currentState = currentState;
        }

        public Station getStation() {
            return station;
        }

        public AdswizzConfiguration getConfiguration() {
            return configuration;
        }

        public PlayerState getCurrentState() {
            return currentState;
        }
    }
}
