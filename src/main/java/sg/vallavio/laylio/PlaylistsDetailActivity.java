/*
 * Shows one playlist as a grid made of a header and item rows, and lets the user play, queue,
 * download and delete items while the rows track what is playing and what is downloaded. onCreate
 * builds the long-lived helpers, the adapter, the download receiver and a one-thread executor.
 * onResume then rebuilds every stream, combining the selected playlist, the selected item, player
 * state, play queue, cast state and ad configuration, and registers its handlers through
 * addSubscriptions. Taps reach those handlers either as adapter click streams or through private
 * subjects that popup menu and dialog listeners push into. The handlers change the queue through
 * QueueHelper, mirror the change to a cast device when connected, or start the service and the
 * file player screen, while downloads run on the executor and the list is redrawn on the main
 * thread when downloads start, finish or are removed.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import com.google.android.gms.cast.framework.CastState;

import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.functions.Func5;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.AODStorage;
import sg.vallavio.AodStorageException;
import sg.vallavio.DownloadManagerOps;
import sg.vallavio.DownloadStatus;
import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.AODProcessor;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.AdswizzObservable;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.chromecast.ChromeCastHelper;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.DuplicateItemsHelper;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Much of the activity's state comes through inherited calls such as addSubscriptions,
 * getSelectedItemHelper, getProductObservable, getSelectedItemWithStationObs and getTierOfATask.
 * Fields set in onCreate live for the whole activity, while the observables and subjects are
 * replaced on every onResume.
 */
public class PlaylistsDetailActivity extends ToolbarActivityWithSubscriptions {
    /**
     * Created once in onCreate. It receives the rows through setItems and is also the source of
     * the click streams that onResume subscribes to: item body, menu button, download button and
     * header menu button.
     */
    private PlaylistItemRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private AODStorage aodStorage;
    /**
     * Content provider authority read from resources. Every provider-backed observable and the
     * cast helper are built with it.
     */
    private String authority;
    /**
     * Picks this product's profile out of the per-product map in initObservables. The same
     * resource is read again directly when starting the play queue service.
     */
    private String productId;
    /**
     * Taken from the "selected_item" extra. It feeds the view tracking in onCreate and the
     * playlist lookup, where it is used together with the parent id extra.
     */
    private String itemId;
    /**
     * Both header-menu subjects are fed by HeaderMenuOptionClickListener. Their values act only as
     * triggers, because the handlers read the playlist, configuration and queue from the streams
     * these subjects are merged with.
     */
    private PublishSubject<View> queueAllOptionSelectedSubject;
    private PublishSubject<View> downloadAllOptionSelectedSubject;

    private Observable<UserProfile> userProfileObservable;
    private Observable<Map<String, AdswizzZones>> adswizzZonesObservable;
    private Observable<Playlist> selectedPlaylistObs;
    private Observable<PlayQueueWithId> currentPlayQueueWithIdObs;
    /**
     * Single entry point for item actions. The popup menu listener and taps on an item body both
     * push here, so every action passes through the same duplicate check and dispatch in onResume.
     */
    private PublishSubject<PlaylistItemWithAction> playlistItemMenuSelectionObs;
    private Observable<Tuple2<PlaylistItemWithAction, PlayQueueWithId>> playlistItemMenuClickObs;
    /**
     * Each value pairs the current queue snapshot with the latest cast state integer. That integer
     * is compared against CastState constants when deciding whether to mirror queue changes to the
     * cast device.
     */
    private Observable<Tuple2<PlayQueueWithId,Integer>> playQueueWithCastStateObs;
    private DuplicateItemsHelper duplicateItemsHelper;
    private QueueHelper playQueueHelper;
    /**
     * Handle returned by downloadManagerOps.detectDownloadStart. It is kept outside
     * addSubscriptions so the download-start handlers can cancel it as soon as the start stream
     * emits.
     */
    private Subscription detectDownloadStartSubscription;
    private NetworkChecker networkChecker;
    /**
     * Fed after a single-item download click, so the item is also appended to the play queue.
     */
    private PublishSubject<Tuple2<PlaylistItem, AdswizzConfiguration>> downloadPlayQueueItemSubject;
    /**
     * Fed after a download-all click, so the playlist's items that are not yet queued are appended
     * to the play queue.
     */
    private PublishSubject<Tuple2<Playlist, AdswizzConfiguration>> downloadAllPlayQueueItemsSubject;
    /**
     * Built in onResume from the playlist, the selected item and the player state. Its mapping
     * yields null unless a podcast from this playlist is the selected item.
     */
    private Observable<NowPlayingPlaylistState> nowPlayingPlaylistStateObs;
    private AdvertisingIdHelper advertisingIdHelper;
    private CastContext castContext;
    private RadioactiveServiceClient serviceClient;
    private ChromeCastHelper chromeCastHelper;
    private BehaviorSubject<PlayerMode> playerModeBehaviorSubject;
    private DownloadManagerOps downloadManagerOps;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans every pause and resume.
     * The download-complete subscriptions made on each resume all read from this one instance.
     */
    private DownloadCompleteBroadcastReceiver receiver;
    private Tracker tracker;
    /**
     * A single worker thread, so downloadPodcast jobs run strictly in the order they were
     * submitted.
     */
    private ExecutorService downloadExecutor;


    /**
     * One-time setup of the helpers, the recycler view with its adapter, the cast context and the
     * download receiver. No observable is built here; onResume builds them and needs the adapter,
     * receiver and helpers from this method to already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlists_detail_layout);


        productId = getString(R.string.product_id);

        authority = getString(R.string.contentprovider_authority);

        // The album title extra is used only for view tracking.
        String selectedPhotoAlbumTitle = getIntent().getStringExtra("selected_photo_album_title");

        itemId = getIntent().getStringExtra("selected_item");
        tracker = new Tracker(this);
        tracker.trackPlaylistDetailView(selectedPhotoAlbumTitle, itemId, " ");

        advertisingIdHelper = new AdvertisingIdHelper(getApplicationContext());
        serviceClient = RadioactiveServiceClient.getInstance();
        aodStorage = new AODStorage(this);
        downloadManagerOps = new DownloadManagerOps(this);
        duplicateItemsHelper = new DuplicateItemsHelper(this,
                getString(R.string.duplicate_item_add_title),
                getString(R.string.duplicate_item_add_msg),
                getString(R.string.common_dialog_alert_positive_button),
                getString(R.string.common_dialog_alert_negative_button));
        networkChecker = new NetworkChecker(this);
        recyclerView = (RecyclerView) findViewById(R.id.playlistitemsview);

        // Spacing comes from the grid_list_padding integer resource and the column count from
        // content_columns, so both can vary with resource qualifiers such as screen size.
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns)));
        // Tells RecyclerView that adapter changes do not alter the view's own size, so it need not
        // lay out the whole view again on each setItems.
        recyclerView.setHasFixedSize(true);
        adapter = new PlaylistItemRecyclerViewAdapter(getApplicationContext());

        recyclerView.setAdapter(adapter);

        // When getTierOfATask() returns 1, the podcasts screen event is tracked in addition to the
        // detail view.
        if (getTierOfATask() == 1) {
            tracker.trackPodcastsOpenScreen();
        }

        castContext = CastContext.getSharedInstance(getApplicationContext());

        this.receiver = new DownloadCompleteBroadcastReceiver();
        // Uses the platform's ACTION_DOWNLOAD_COMPLETE filter, which DownloadManager broadcasts
        // when a download finishes.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadExecutor = Executors.newSingleThreadExecutor();
    }


    /**
     * Builds every stream and subject from scratch; onResume calls this first because everything
     * else it sets up reads these fields. The subjects are replaced here, and the popup listeners
     * read the subject fields at click time, so they push into the newest subjects.
     */
    private void initObservables() {
        // The playlist is looked up by this parent id extra together with itemId.
        String playlistId = getIntent().getStringExtra("selected_item_parent_id");
        selectedPlaylistObs = new PlaylistsObservable(authority).selectById(playlistId, itemId, this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        // Rx distinct drops any map equal to one emitted earlier, not only the one just before, so
        // a zones map that returns to an older value is not emitted again.
        adswizzZonesObservable = new AdswizzObservable(authority).create(getApplicationContext(), getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread()).distinct();

        userProfileObservable = new UserProfileObservable(authority).create(getApplicationContext(), getSupportLoaderManager())
                .map(new Func1<Map<String, UserProfile>, UserProfile>() {
                    @Override
                    public UserProfile call(Map<String, UserProfile> productUserProfileMap) {
                        // Map.get gives null when the map holds no profile for productId. Such
                        // values go through NonNullFilter further down before any subscriber sees
                        // them.
                        return productUserProfileMap.get(productId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .distinct()
                .filter(new NonNullFilter());

        // The provider-backed play queue and the advertising id stream are joined by
        // ObservableOps.toPlayQueueWithId. This snapshot is the one every queue action in the
        // activity reads, and QueueHelper is built with it.
        currentPlayQueueWithIdObs = ObservableOps.toPlayQueueWithId(new PlayQueueObservable(authority).create(this, getSupportLoaderManager()), advertisingIdHelper.getAdIdObservable())
                .observeOn(AndroidSchedulers.mainThread());

        playlistItemMenuSelectionObs = PublishSubject.create();
        // Each value delivered downstream carries the requested action together with a
        // PlayQueueWithId, so the dispatcher in onResume never reads the queue on its own.
        playlistItemMenuClickObs = ObservableOps.mergeWithLatest(playlistItemMenuSelectionObs, currentPlayQueueWithIdObs)
                .observeOn(AndroidSchedulers.mainThread());

        queueAllOptionSelectedSubject = PublishSubject.create();
        downloadAllOptionSelectedSubject = PublishSubject.create();
        playerModeBehaviorSubject = BehaviorSubject.create();
        downloadPlayQueueItemSubject = PublishSubject.create();
        downloadAllPlayQueueItemsSubject = PublishSubject.create();
    }

    /**
     * Wires the whole screen on each resume, and the order matters. initObservables must come
     * first, then QueueHelper, then the cast helper, and then the streams that read its cast
     * state. The download subscribe methods near the end read selectedPlaylistObs and
     * nowPlayingPlaylistStateObs, so they must follow the lines that set those fields.
     */
    @Override
    public void onResume() {
        super.onResume();

        initObservables();

        // QueueHelper receives currentPlayQueueWithIdObs, which exists only after initObservables,
        // and it is rebuilt on each resume together with that stream.
        playQueueHelper = new QueueHelper(this, getString(R.string.contentprovider_authority), currentPlayQueueWithIdObs);

        // The cast helper is built after the queue helper, which it keeps to send the queue to the
        // receiver, and before playQueueWithCastStateObs, which reads its cast state.
        chromeCastHelper = new ChromeCastHelper(castContext, getSelectedItemHelper(), playQueueHelper, advertisingIdHelper.getAdIdObservable(), authority, getContentResolver());

        // combineLatest stays silent until both the queue and the cast state have emitted once,
        // then re-emits on any change of either. Every handler that reads a queue with its cast
        // state therefore waits on both.
        playQueueWithCastStateObs = Observable.combineLatest(currentPlayQueueWithIdObs, chromeCastHelper.getCastStateObservable(), new PairUp<>());

        // Maps playlist, selected item and player state to the now-playing view state. Example: if
        // the selected item is a podcast whose playing URL equals the third playlist item's URL,
        // the result holds that item and the player state. If a station is selected or no URL
        // matches, the function returns null, which then goes to NonNullFilter.
        nowPlayingPlaylistStateObs = Observable.combineLatest(selectedPlaylistObs, getSelectedItemHelper().getSelectedItemObservable(), serviceClient.getPlayerStateObservable(),
                new Func3<Playlist, SelectedItem, PlayerState, NowPlayingPlaylistState>() {
                    @Override
                    public NowPlayingPlaylistState call(Playlist playlist, SelectedItem item, PlayerState playerState) {
                        if (item.getPlaybackType() == PlaybackType.PODCAST) {
                            for (PlaylistItem playlistItem : playlist.getItems()) {
                                // Items are matched by URL equality and the first match returns,
                                // so two playlist entries with the same URL always resolve to the
                                // earlier one.
                                if (playlistItem.getUrl().equals(item.getPlayingPlaylistItemURL())) {
                                    return new NowPlayingPlaylistState(playlist, playlistItem, playerState);
                                }
                            }
                        }
                        return null;
                    }
                }).filter(new NonNullFilter()).observeOn(AndroidSchedulers.mainThread());

        // The subscriber updates the adapter, so delivery is first moved to the main thread.
        addSubscriptions(getSelectedItemWithStationObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        // Each playlist emission redraws the list with no row marked as playing. The next
        // subscription redraws it with the mark whenever a matching podcast is selected.
        addSubscriptions(selectedPlaylistObs.subscribe(new CrashlyticsLoggingSubscriber<Playlist>() {
            @Override
            public void onNext(Playlist playlist) {
                loadDefaultPlaylistView(playlist);
            }
        }));

        addSubscriptions(nowPlayingPlaylistStateObs.subscribe(new CrashlyticsLoggingSubscriber<NowPlayingPlaylistState>() {
            @Override
            public void onNext(NowPlayingPlaylistState nowPlayingPlaylistState) {
                PlayerState state = nowPlayingPlaylistState.getPlayerState();
                Playlist playlist = nowPlayingPlaylistState.getSelectedPlaylist();
                PlaylistItem selectedPlaylistItem = nowPlayingPlaylistState.getNowPlayingItem();
                updatePlaylistViewWithNowPlayingItem(playlist, selectedPlaylistItem, state);
            }
        }));

        // Player id passed to the ad parameters: the app name with "_android" appended.
        String playerId = getResources().getString(R.string.app_name) + "_android";

        double latitude;
        double longitude;

        // Coordinates are stored as strings. A missing key falls back to the text of NaN, which
        // Double.valueOf parses back to NaN, so the ad parameters then get NaN. A stored value
        // that is not a number makes Double.valueOf throw NumberFormatException here.
        latitude = Double.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("shared_latitude", String.valueOf(Double.NaN)));

        longitude = Double.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("shared_longitude", String.valueOf(Double.NaN)));

        // Produces the ad configuration used for downloads and queue entries. combineLatest emits
        // nothing until all five sources have emitted at least once, so none of the menu, tap or
        // download handlers below that depend on it fire before then.
        Observable<AdswizzConfiguration> adswizzConfigurationObservable = Observable.combineLatest(adswizzZonesObservable,
                getSelectedItemHelper().getSelectedItemObservable().observeOn(AndroidSchedulers.mainThread()),
                selectedPlaylistObs,
                getProductObservable(),
                userProfileObservable,
                new Func5<Map<String, AdswizzZones>, SelectedItem, Playlist, Product, UserProfile, AdswizzConfiguration>() {
                    @Override
                    public AdswizzConfiguration call(Map<String, AdswizzZones> adswizzZones, SelectedItem selectedItem, Playlist playlist, Product product, UserProfile userProfile) {
                        AdswizzConfiguration adswizzConfiguration = null;
                        // Only a playlist with its own zone gets a configuration; all others yield
                        // null. Example: with zones keyed "p1" and playlist id "p2", the result is
                        // null, and downloadPodcast then uses the plain item URL.
                        if (adswizzZones.containsKey(playlist.getId())) {
                            AdswizzZones adswizzZone = adswizzZones.get(playlist.getId());
                            // Parameters come from the user profile, the product's tags, the
                            // playlist's languages and id, the player id and the stored
                            // coordinates.
                            AdswizzParams params = new AdswizzParams(userProfile.getId(), null, userProfile.getGender(), userProfile.getDob(), product.getTags(), playlist.getLanguages(), true, playerId, latitude, longitude, playlist.getId());
                            adswizzConfiguration = new AdswizzConfiguration(adswizzZone, params);
                        }
                        return adswizzConfiguration;
                    }
                });

        // Opens the per-item popup menu when an item's menu button is tapped. The configuration
        // that arrives with the tap is handed to the listener, so the action chosen later uses it
        // even if the configuration changes while the menu is open.
        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getMenuButtonClickObs(), adswizzConfigurationObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlaylistItemWithViewInfo, AdswizzConfiguration>>() {

                    @Override
                    public void onNext(Tuple2<PlaylistItemWithViewInfo, AdswizzConfiguration> tuple) {
                        PlaylistItemWithViewInfo viewInfo = tuple.getA();
                        PlaylistItem item = viewInfo.getPlaylistItem();
                        AdswizzConfiguration adswizzConfiguration = tuple.getB();
                        PopupMenu popupMenu = new PopupMenu(PlaylistsDetailActivity.this, viewInfo.getView());
                        popupMenu.getMenuInflater().inflate(R.menu.playlistitem_menu, popupMenu.getMenu());
                        MenuItem deleteMenuItem = popupMenu.getMenu().findItem(R.id.delete);
                        // Delete is shown only for items whose download status is SUCCESS. The
                        // status is queried at the moment the menu opens.
                        if (downloadManagerOps.getDownloadStatusByUUID(item.getUrlStringUUID()) == DownloadStatus.SUCCESS) {
                            deleteMenuItem.setVisible(true);
                        } else {
                            deleteMenuItem.setVisible(false);
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(viewInfo, adswizzConfiguration));
                        popupMenu.show();
                    }
                }));

        // One intent is built per resume and reused by every play action. With NEW_TASK and
        // CLEAR_TASK together, Android clears any existing task of the player activity before
        // starting it.
        final Intent filePlayerIntent = new Intent(getApplicationContext(), FilePlayerActivity.class);
        filePlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Dispatches item actions. The action and the queue snapshot arrive together from
        // playlistItemMenuClickObs, and the latest cast state is attached. Every queue change
        // below works on that snapshot.
        addSubscriptions(ObservableOps.mergeWithLatest(playlistItemMenuClickObs, chromeCastHelper.getCastStateObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<PlaylistItemWithAction, PlayQueueWithId>, Integer>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<PlaylistItemWithAction, PlayQueueWithId>, Integer> tuple) {
                        PlayQueue playQueue = tuple.getA().getB().getPlayQueue();
                        PlaylistItemWithViewInfo playlistItemWithViewInfo = tuple.getA().getA().getPlaylistItemWithViewInfo();
                        PlaylistItemAction action = tuple.getA().getA().getAction();
                        Integer castState = tuple.getB();
                        AdswizzConfiguration configuration = tuple.getA().getA().getConfiguration();

                        // The duplicate test asks DuplicateItemsHelper whether this item is among
                        // the snapshot's entries. The three queue actions branch on it.
                        boolean isDuplicate = duplicateItemsHelper.itemExistsInQueue(playQueue.getQueueItems(), playlistItemWithViewInfo.getPlaylistItem());

                        switch (action) {
                            case PLAY_NOW:
                                // For Play now on a duplicate, the dialog offers two paths.
                                // Confirm adds another copy and plays it through
                                // PlayNowPositiveDialogClick; decline plays the entry already in
                                // the queue through PlayNowNegativeDialogClick.
                                if (isDuplicate) {
                                    duplicateItemsHelper.showDuplicateItemDialog(
                                            new PlayNowPositiveDialogClick(playQueue, playlistItemWithViewInfo, configuration, castState, filePlayerIntent),
                                            new PlayNowNegativeDialogClick(playQueue, playlistItemWithViewInfo, castState, filePlayerIntent));
                                } else {
                                    queueAndPlayItemNow(playQueue, playlistItemWithViewInfo, configuration, castState, filePlayerIntent);

                                }
                                // Both events are tracked as soon as Play now is chosen, before
                                // the user answers any duplicate dialog.
                                tracker.trackPlaylistItemSelect(playlistItemWithViewInfo.getPlaylistItem().getTitle());
                                tracker.trackPlaylistItemPlay(playlistItemWithViewInfo.getPlaylistItem().getTitle());
                                break;
                            case PLAY_NEXT:
                                // For Play next and Add to end, only a positive listener is given,
                                // so a duplicate is added only through that confirmation.
                                if (isDuplicate) {
                                    duplicateItemsHelper.showDuplicateItemDialog(
                                            new PlayNextPositiveDialogClick(playQueue, playlistItemWithViewInfo, configuration, castState));
                                } else {
                                    playItemNext(playQueue, playlistItemWithViewInfo, configuration, castState);
                                }
                                break;
                            case ADD_TO_END_OF_QUEUE:
                                if (isDuplicate) {
                                    duplicateItemsHelper.showDuplicateItemDialog(
                                            new AddToEndOfQueuePositiveDialogClick(playQueue, playlistItemWithViewInfo, configuration, castState));
                                } else {
                                    addItemToEndOfQueue(playQueue, playlistItemWithViewInfo.getPlaylistItem(), configuration, castState);
                                }
                                break;
                            case DELETE:
                                // The file is removed by the item's UUID. The list is redrawn
                                // later, when getRemoveSignalObs emits a count above zero.
                                downloadManagerOps.removeDownloadedFile(playlistItemWithViewInfo.getPlaylistItem().getUrlStringUUID());
                                break;
                        }
                    }
                }));

        // A toast is shown for every false emission; true emissions do nothing. Both download
        // click handlers call performNetworkAvailabilityCheck before they branch.
        addSubscriptions(networkChecker.getHasNetworkObservable().subscribe(new LoggingSubscriber<Boolean>("") {
            @Override
            public void onNext(Boolean hasNetwork) {
                if (hasNetwork != true) {
                    Toast.makeText(getApplicationContext(), getString(R.string.download_pending), Toast.LENGTH_LONG).show();
                }
            }
        }));

        // These five calls read fields set earlier in this method, so they must stay after those
        // lines.
        subscribeToDownloadButtonClick(adswizzConfigurationObservable);

        subscribeToDownloadAllButtonClick(adswizzConfigurationObservable);

        subscribeToDownloadStartObs();

        subscribeToDownloadCompleteObs();

        subscribeToDeleteDownloadObs();

        // A tap on an item body becomes a Play now request through the same subject as the menu,
        // so it also gets the duplicate dialog and the tracking.
        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getItemViewClickObs(), adswizzConfigurationObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlaylistItemWithViewInfo, AdswizzConfiguration>>() {
                    @Override
                    public void onNext(Tuple2<PlaylistItemWithViewInfo, AdswizzConfiguration> tuple) {
                        playlistItemMenuSelectionObs.onNext(new PlaylistItemWithAction(tuple.getA(), PlaylistItemAction.PLAY_NOW, tuple.getB()));
                    }
                }));

        // The header menu uses the framework PopupMenu with the application context. Its entries
        // are routed by HeaderMenuOptionClickListener into the queue-all and download-all
        // subjects.
        addSubscriptions(adapter.getHeaderMenuButtonClickObs().subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getApplicationContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.playlist_detail_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new HeaderMenuOptionClickListener());
                popupMenu.show();
            }
        }));

        // Queue-all needs the playlist, its configuration, the queue and the cast state at once.
        // They are built as nested pairs: the A side holds playlist and configuration, and the B
        // side holds queue and cast state.
        Observable<Tuple2<Playlist, AdswizzConfiguration>> playlistWithConfigObs = Observable.combineLatest(selectedPlaylistObs, adswizzConfigurationObservable, new PairUp<>());

        Observable<Tuple2<Tuple2<Playlist, AdswizzConfiguration>, Tuple2<PlayQueueWithId, Integer>>> playlistWithConfigAndPlayQueueObs = Observable.combineLatest(playlistWithConfigObs, playQueueWithCastStateObs, new PairUp<>());

        // Queues all items. If any playlist item is already queued, the dialog's confirm appends
        // every item again and its decline appends only those not yet queued. Example: with queue
        // [A] and playlist [A,B,C], confirm gives [A,A,B,C] and decline gives [A,B,C].
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(queueAllOptionSelectedSubject, playlistWithConfigAndPlayQueueObs)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<Playlist, AdswizzConfiguration>, Tuple2<PlayQueueWithId, Integer>>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<Playlist, AdswizzConfiguration>, Tuple2<PlayQueueWithId, Integer>> playlistWithConfigAndQueue) {
                        Playlist playlist = playlistWithConfigAndQueue.getA().getA();
                        AdswizzConfiguration adswizzConfiguration = playlistWithConfigAndQueue.getA().getB();
                        Integer castState = playlistWithConfigAndQueue.getB().getB();

                        if (duplicateItemsHelper.itemExistsInQueue(playlistWithConfigAndQueue.getB().getA().getPlayQueue().getQueueItems(), playlist.getItems())) {
                            duplicateItemsHelper.showDuplicateItemDialog(new QueueAllItemsPositiveDialogClick(playlistWithConfigAndQueue.getB().getA().getPlayQueue(), playlist.getItems(), adswizzConfiguration, castState), new QueueAllItemsNegativeDialogClick(playlistWithConfigAndQueue.getB().getA().getPlayQueue(), playlist.getItems(), adswizzConfiguration, castState));
                        } else {
                            addAllItemsToPlayQueue(playlistWithConfigAndQueue.getB().getA().getPlayQueue(), playlist.getItems(), adswizzConfiguration, castState);
                        }
                    }
                }));


        // Appends a single downloaded item to the queue. A one-element list is built because the
        // duplicate dialog helper takes a list; with one element, its confirm calls
        // addItemToEndOfQueue.
        addSubscriptions(ObservableOps.mergeWithLatest(downloadPlayQueueItemSubject, playQueueWithCastStateObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<PlaylistItem, AdswizzConfiguration>, Tuple2<PlayQueueWithId, Integer>>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<PlaylistItem, AdswizzConfiguration>, Tuple2<PlayQueueWithId, Integer>> itemWithConfigAndQueue) {
                        PlaylistItem playlistItem = itemWithConfigAndQueue.getA().getA();
                        AdswizzConfiguration adswizzConfiguration = itemWithConfigAndQueue.getA().getB();
                        Integer castState = itemWithConfigAndQueue.getB().getB();
                        PlayQueue playQueue = itemWithConfigAndQueue.getB().getA().getPlayQueue();

                        boolean isDuplicate = duplicateItemsHelper.itemExistsInQueue(playQueue.getQueueItems(), playlistItem);
                        List<PlaylistItem> playlistItems = new ArrayList<>();
                        playlistItems.add(playlistItem);

                        if (isDuplicate) {
                            showDuplicateItemDialog(playQueue, playlistItems, adswizzConfiguration, castState);
                        } else {
                            addItemToEndOfQueue(playQueue, playlistItem, adswizzConfiguration, castState);
                        }
                    }
                }));

        // Queuing after download-all. Example: with playlist [A,B,C] and B already queued, A and C
        // are appended at once and the dialog then offers to append B.
        addSubscriptions(ObservableOps.mergeWithLatest(downloadAllPlayQueueItemsSubject, playQueueWithCastStateObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<Playlist, AdswizzConfiguration>, Tuple2<PlayQueueWithId, Integer>>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<Playlist, AdswizzConfiguration>, Tuple2<PlayQueueWithId, Integer>> playlistWithConfigAndQueue) {

                        PlayQueue playQueue = playlistWithConfigAndQueue.getB().getA().getPlayQueue();
                        AdswizzConfiguration adswizzConfiguration = playlistWithConfigAndQueue.getA().getB();
                        Integer castState = playlistWithConfigAndQueue.getB().getB();
                        Playlist selectedPlaylist = playlistWithConfigAndQueue.getA().getA();

                        // Items already in the queue are left out. The remaining ones are appended
                        // straight away, and the duplicate dialog is only shown when at least one
                        // item was skipped; it offers to append the skipped ones to the queue that
                        // has the others.
                        List<PlaylistItem> nonDuplicateList = new ArrayList<>();
                        List<PlaylistItem> duplicateList = new ArrayList<>();
                        boolean isDuplicate = false;

                        for (PlaylistItem item : selectedPlaylist.getItems()) {
                            if (!duplicateItemsHelper.itemExistsInQueue(playQueue.getQueueItems(), item)) {
                                nonDuplicateList.add(item);
                            } else {
                                duplicateList.add(item);
                                isDuplicate = true;
                            }
                        }

                        PlayQueue updatedPlayQueue = addItemsToEndOfQueue(playQueue, nonDuplicateList, adswizzConfiguration, castState);

                        if (isDuplicate) {
                            showDuplicateItemDialog(updatedPlayQueue, duplicateList, adswizzConfiguration, castState);
                        }
                    }
                }));
    }

    /**
     * Pairs with onCreate: the download receiver registered there is unregistered here.
     */
    @Override
    synchronized public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Downloads already asked for still start; the thread ends after them.
        downloadExecutor.shutdown();
    }

    /**
     * Each download tap first triggers the network check, then branches on the active network
     * type. Wifi starts the download at once, mobile asks through displayDownloadAlertDialog, and
     * any other value, including -1 for no network, starts nothing. In every case the item is then
     * passed on to be appended to the play queue.
     */
    private void subscribeToDownloadButtonClick(Observable<AdswizzConfiguration> adswizzConfigurationObservable){
        // A separate combined stream is built here, so this handler does not share the queue-all
        // streams built in onResume.
        Observable<Tuple2<Playlist, AdswizzConfiguration>> playlistWithConfigObs = Observable.combineLatest(selectedPlaylistObs, adswizzConfigurationObservable, new PairUp<>());


        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getDownloadButtonClickObs(), playlistWithConfigObs)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlaylistItem, Tuple2<Playlist, AdswizzConfiguration>>>() {
                    @Override
                    public void onNext(Tuple2<PlaylistItem, Tuple2<Playlist, AdswizzConfiguration>> itemWithPlaylistAndConfig) {

                        networkChecker.performNetworkAvailabilityCheck();
                        PlaylistItem playlistItem = itemWithPlaylistAndConfig.getA();
                        Playlist playlist = itemWithPlaylistAndConfig.getB().getA();
                        AdswizzConfiguration adswizzConfiguration = itemWithPlaylistAndConfig.getB().getB();
                        List<PlaylistItem> playlistItems = new ArrayList<>();
                        playlistItems.add(playlistItem);

                        if (getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                            downloadPodcast(playlistItem, adswizzConfiguration);
                        } else if (getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                            displayDownloadAlertDialog(playlist, playlistItems, adswizzConfiguration);
                        }

                        // Runs after whichever branch was taken and before the mobile dialog is
                        // answered, so the item is queued even if its download is declined or
                        // never starts.
                        downloadPlayQueueItemSubject.onNext(new Tuple2<>(playlistItem, adswizzConfiguration));
                    }
                }));

    }

    /**
     * Download all. On wifi it shows a toast, submits every item to downloadPodcast and starts
     * watching for the first download to begin. On mobile all of that waits for the confirmation
     * dialog, and other network types start nothing. The playlist is then always forwarded so its
     * unqueued items are appended to the play queue.
     */
    private void subscribeToDownloadAllButtonClick(Observable<AdswizzConfiguration> adswizzConfigurationObservable){
        Observable<Tuple2<Playlist, AdswizzConfiguration>> playlistWithConfigObs = Observable.combineLatest(selectedPlaylistObs, adswizzConfigurationObservable, new PairUp<Playlist, AdswizzConfiguration>());
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(downloadAllOptionSelectedSubject, playlistWithConfigObs)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Playlist, AdswizzConfiguration>>() {
                    @Override
                    public void onNext(Tuple2<Playlist, AdswizzConfiguration> playlistWithConfigTuple) {
                        networkChecker.performNetworkAvailabilityCheck();

                        Playlist playlist = playlistWithConfigTuple.getA();
                        AdswizzConfiguration adswizzConfiguration = playlistWithConfigTuple.getB();

                        if (getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                            Toast.makeText(getApplicationContext(), getString(R.string.download_start_soon), Toast.LENGTH_LONG).show();
                            // Each item is its own executor job, and downloadPodcast skips items
                            // that are already downloaded or in progress.
                            for (PlaylistItem item : playlist.getItems()) {
                                downloadPodcast(item, adswizzConfiguration);
                            }
                            // downloadPodcast only submits jobs, so this watch starts before any
                            // of them has run.
                            detectDownloadStart(playlist);
                        } else if (getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                            displayDownloadAlertDialog(playlist, playlist.getItems(), adswizzConfiguration);
                        }

                        downloadAllPlayQueueItemsSubject.onNext(new Tuple2<>(playlist, adswizzConfiguration));
                    }
                }));
    }


    /**
     * Builds the header plus one row per playlist item, with no row marked as playing. The header
     * image comes from ImageSelector, given the playlist's images and a fallback chosen from the
     * cover URL and the first item's image. A null or empty item list gives the adapter an empty
     * list, with no header either.
     */
    private void loadDefaultPlaylistView(Playlist playlist) {
        List<PlaylistItemType> itemTypeList = new ArrayList<>();
        if (playlist.getItems() != null && !playlist.getItems().isEmpty()) {
            PlaylistItem selectedPlaylistItem = playlist.getItems().get(0);

            itemTypeList.add(new PlaylistDetailHeaderItem(playlist.getTitle(), playlist.getDescription(), ImageSelector.getDisplayImageURL(playlist.getImages(), 1, 1, ImageSelector.selectPlaylistDisplayImage(playlist.getCoverUrl(), selectedPlaylistItem.getImage()))));


            for (PlaylistItem item : playlist.getItems()) {
                // The download status is queried per item while building the list, so each redraw
                // reflects the download manager's state at that moment.
                addPlaylistToPlaylistItemTypes(playlist, itemTypeList, item, false, downloadManagerOps.getDownloadStatusByUUID(item.getUrlStringUUID()));
            }
        }
        adapter.setItems(itemTypeList);
    }

    /**
     * Builds the same rows as loadDefaultPlaylistView, but the row whose URL string equals the
     * now-playing item's is drawn as playing when the player is PLAYING or RECONNECTING, and the
     * list scrolls to that item's index. Example: with the player PAUSED on the second item, the
     * list still scrolls to index 1, but no row is marked.
     */
    private void updatePlaylistViewWithNowPlayingItem(Playlist playlist, PlaylistItem playlistItem, PlayerState playerState) {

        List<PlaylistItemType> itemTypeList = new ArrayList<>();
        if (playlist.getItems() != null && !playlist.getItems().isEmpty()) {
            PlaylistItem selectedPlaylistItem = playlist.getItems().get(0);

            itemTypeList.add(new PlaylistDetailHeaderItem(playlist.getTitle(), playlist.getDescription(), ImageSelector.getDisplayImageURL(playlist.getImages(), 1, 1, ImageSelector.selectPlaylistDisplayImage(playlist.getCoverUrl(), selectedPlaylistItem.getImage()))));

            for (PlaylistItem item : playlist.getItems()) {
                DownloadStatus downloadStatus = downloadManagerOps.getDownloadStatusByUUID(item.getUrlStringUUID());
                if (item.getUrlString().equals(playlistItem.getUrlString())) {
                    recyclerView.scrollToPosition(playlist.getItems().indexOf(item));
                    if (playerState == PlayerState.PLAYING || playerState == PlayerState.RECONNECTING) {
                        addPlaylistToPlaylistItemTypes(playlist, itemTypeList, item, true, downloadStatus);
                    } else {
                        addPlaylistToPlaylistItemTypes(playlist, itemTypeList, item, false, downloadStatus);
                    }
                } else {
                    addPlaylistToPlaylistItemTypes(playlist, itemTypeList, item, false, downloadStatus);
                }
            }
        }
        adapter.setItems(itemTypeList);
    }

    /**
     * Maps a download status to the row's download sign. SUCCESS gives DOWNLOADED, NO_RECORD or
     * FAILED gives NOT_DOWNLOAD, and any other status gives IN_PROGRESS. Each row pairs the
     * playlist id with the item.
     */
    private void addPlaylistToPlaylistItemTypes(Playlist playlist, List<PlaylistItemType> itemTypeList, PlaylistItem item, boolean playState, DownloadStatus downloadStatus) {
        if (downloadStatus == DownloadStatus.SUCCESS) {
            itemTypeList.add(new PlaylistDetailContentItem(new Tuple2<>(playlist.getId(), item), playState, DownloadSign.DOWNLOADED));
        } else if (downloadStatus == DownloadStatus.NO_RECORD || downloadStatus == DownloadStatus.FAILED) {
            itemTypeList.add(new PlaylistDetailContentItem(new Tuple2<>(playlist.getId(), item), playState, DownloadSign.NOT_DOWNLOAD));
        } else {
            itemTypeList.add(new PlaylistDetailContentItem(new Tuple2<>(playlist.getId(), item), playState, DownloadSign.IN_PROGRESS));
        }
    }

    /**
     * This only starts work when the item has no record or a failed one. Items that are already
     * downloaded or in progress are left alone, so repeated taps or "download all" do not enqueue
     * them twice. The work runs off the main thread, one item at a time, so each check sees the
     * downloads enqueued before it.
     */
    private void downloadPodcast(final PlaylistItem item, final AdswizzConfiguration adswizzConfiguration) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The status is read on the worker thread, after every earlier job has already
                // enqueued its download.
                DownloadStatus downloadStatus = downloadManagerOps.getDownloadStatusByUUID(item.getUrlStringUUID());

                if (downloadStatus == DownloadStatus.FAILED || downloadStatus == DownloadStatus.NO_RECORD) {
                    // When a configuration with parameters is present, prepareAodFileUri rewrites
                    // the item URL. With a null configuration, as for a playlist without a zone,
                    // the plain URL is used.
                    Uri fileUri = Uri.parse(item.getUrlString());
                    if (adswizzConfiguration != null && adswizzConfiguration.getParams() != null) {
                        fileUri = adswizzConfiguration.getParams().prepareAodFileUri(fileUri);
                    }
                    AODProcessor aodProcessor = new AODProcessor();
                    // Both AODProcessor calls run on the worker thread. The metadata is fetched
                    // for the URI that getAODRedirect returned, not for the one passed in.
                    Uri unwrappedUri = aodProcessor.getAODRedirect(fileUri);
                    AODMetadata aodMetadata = aodProcessor.fetchCompanionMetadata(unwrappedUri);

                    // The download is keyed by the item's URL UUID, the same key that the list
                    // rows, the popup menu and delete use to look up its status.
                    downloadManagerOps.downloadPlaylistItem(unwrappedUri, item.getUrlStringUUID());

                    // The metadata is stored under the same UUID. A storage failure is printed and
                    // swallowed, so the download stays enqueued without metadata.
                    try {
                        aodStorage.storeAODMetadata(aodMetadata, item.getUrlStringUUID());
                    } catch (AodStorageException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns a ConnectivityManager type constant. Callers compare only against TYPE_WIFI and
     * TYPE_MOBILE, so any other type behaves like having no network.
     */
    private int getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network: matches neither wifi nor mobile
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.getType();
    }

    /**
     * Confirmation for downloads over mobile data, used for one item or a whole playlist. Confirm
     * submits each item to downloadPodcast, starts watching for the first start and shows the
     * toast; cancel only closes the dialog.
     */
    private void displayDownloadAlertDialog(final Playlist playlist, final List<PlaylistItem> playlistItems, final AdswizzConfiguration adswizzConfiguration) {
        new AlertDialog.Builder(PlaylistsDetailActivity.this)
                .setMessage(R.string.download_alert_msg)
                .setPositiveButton(R.string.download_alert_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As on the wifi path, downloadPodcast itself skips items that are already
                        // downloaded or in progress.
                        for (PlaylistItem item : playlistItems) {
                            downloadPodcast(item, adswizzConfiguration);
                        }
                        detectDownloadStart(playlist);
                        Toast.makeText(getApplicationContext(), getString(R.string.download_start_soon), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.logout_alert_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    // Refreshes the list when the download manager signals that downloads have started
    private void subscribeToDownloadStartObs(){
        // distinctUntilChanged drops a value equal to the one just before it; for example, true,
        // true, false reaches the handler as true, false. Each subscription calls
        // getDownloadStartObs separately.
        addSubscriptions(ObservableOps.mergeWithLatest(downloadManagerOps.getDownloadStartObs().distinctUntilChanged(), selectedPlaylistObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, Playlist>>() {
                    @Override
                    public void onNext(Tuple2<Boolean, Playlist> booleanPlaylistTuple2) {
                        // Only true redraws the list, but any emission, true or false, ends the
                        // pending watch from detectDownloadStart.
                        if (booleanPlaylistTuple2.getA()) {
                            loadDefaultPlaylistView(booleanPlaylistTuple2.getB());
                        }
                        if (detectDownloadStartSubscription != null && !detectDownloadStartSubscription.isUnsubscribed()) {
                            detectDownloadStartSubscription.unsubscribe();
                        }
                    }
                }));

        // The same signal also redraws through the now-playing state, so the redraw includes the
        // playing mark whenever a podcast from this playlist is selected.
        addSubscriptions(ObservableOps.mergeWithLatest(downloadManagerOps.getDownloadStartObs().distinctUntilChanged(), nowPlayingPlaylistStateObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, NowPlayingPlaylistState>>() {
                    @Override
                    public void onNext(Tuple2<Boolean, NowPlayingPlaylistState> booleanNowPlayingPlaylistStateTuple2) {
                        if (booleanNowPlayingPlaylistStateTuple2.getA()) {
                            Playlist selectedPlaylist = booleanNowPlayingPlaylistStateTuple2.getB().getSelectedPlaylist();
                            PlaylistItem nowPlayingItem = booleanNowPlayingPlaylistStateTuple2.getB().getNowPlayingItem();
                            PlayerState state = booleanNowPlayingPlaylistStateTuple2.getB().getPlayerState();
                            updatePlaylistViewWithNowPlayingItem(selectedPlaylist, nowPlayingItem, state);
                        }
                        if (detectDownloadStartSubscription != null && !detectDownloadStartSubscription.isUnsubscribed()) {
                            detectDownloadStartSubscription.unsubscribe();
                        }
                    }
                }));
    }

    /**
     * Redraws on each completed download the receiver reports. The redraw re-queries every item's
     * status rather than updating a single row.
     */
    private void subscribeToDownloadCompleteObs(){
        addSubscriptions(ObservableOps.mergeWithLatest(receiver.getDownloadCompleteUriObservable(), selectedPlaylistObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, Playlist>>() {
                    @Override
                    public void onNext(Tuple2<String, Playlist> stringPlaylistTuple2) {
                        loadDefaultPlaylistView(stringPlaylistTuple2.getB());
                    }
                }));

        // A second redraw that includes the now-playing mark when a podcast from this playlist is
        // selected.
        addSubscriptions(ObservableOps.mergeWithLatest(receiver.getDownloadCompleteUriObservable(), nowPlayingPlaylistStateObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, NowPlayingPlaylistState>>() {
                    @Override
                    public void onNext(Tuple2<String, NowPlayingPlaylistState> stringNowPlayingPlaylistStateTuple2) {
                        Playlist selectedPlaylist = stringNowPlayingPlaylistStateTuple2.getB().getSelectedPlaylist();
                        PlaylistItem nowPlayingItem = stringNowPlayingPlaylistStateTuple2.getB().getNowPlayingItem();
                        PlayerState state = stringNowPlayingPlaylistStateTuple2.getB().getPlayerState();
                        updatePlaylistViewWithNowPlayingItem(selectedPlaylist, nowPlayingItem, state);
                    }
                }));
    }

    /**
     * Redraws after a downloaded file is removed. The integer signal must be above zero; a zero
     * count leaves the list as it is.
     */
    private void subscribeToDeleteDownloadObs(){
        addSubscriptions(ObservableOps.mergeWithLatest(downloadManagerOps.getRemoveSignalObs(), nowPlayingPlaylistStateObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, NowPlayingPlaylistState>>() {
                    @Override
                    public void onNext(Tuple2<Integer, NowPlayingPlaylistState> integerNowPlayingPlaylistStateTuple2) {
                        if (integerNowPlayingPlaylistStateTuple2.getA() > 0) {
                            Playlist selectedPlaylist = integerNowPlayingPlaylistStateTuple2.getB().getSelectedPlaylist();
                            PlaylistItem nowPlayingItem = integerNowPlayingPlaylistStateTuple2.getB().getNowPlayingItem();
                            PlayerState state = integerNowPlayingPlaylistStateTuple2.getB().getPlayerState();
                            updatePlaylistViewWithNowPlayingItem(selectedPlaylist, nowPlayingItem, state);
                        }
                    }
                }));

        addSubscriptions(ObservableOps.mergeWithLatest(downloadManagerOps.getRemoveSignalObs(), selectedPlaylistObs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, Playlist>>() {
                    @Override
                    public void onNext(Tuple2<Integer, Playlist> integerPlaylistTuple2) {
                        if (integerPlaylistTuple2.getA() > 0) {
                            loadDefaultPlaylistView(integerPlaylistTuple2.getB());
                        }
                    }
                }));
    }


    /**
     * Keeps the watch handle outside addSubscriptions so the download-start handlers can cancel
     * it. Each call replaces the stored handle.
     */
    private void detectDownloadStart(Playlist playlist) {
        detectDownloadStartSubscription = downloadManagerOps.detectDownloadStart(playlist);
    }

    /**
     * Duplicate dialog for queuing triggered by a download. Only a positive listener is given, and
     * it appends the items through DownloadItemPositiveDialogClick.
     */
    private void showDuplicateItemDialog(PlayQueue playQueue, List<PlaylistItem> playlistItems, AdswizzConfiguration adswizzConfiguration, int castState) {
        duplicateItemsHelper.showDuplicateItemDialog(
                new DownloadItemPositiveDialogClick(playQueue, playlistItems, adswizzConfiguration, castState));
    }

    /**
     * This looks for the first queue entry equal to the chosen playlist item and plays it. If none
     * is found, nothing plays and no player screen is opened.
     */
    private void playItemInQueue(PlayQueue playQueue, PlaylistItemWithViewInfo playlistItemToPlay, Integer castState, Intent filePlayerIntent) {
        // Entries are matched by PlaylistItem equality, and the loop stops after the first match.
        for (PlayQueueItem item : playQueue.getQueueItems()) {
            if (item.getPlaylistItem().equals(playlistItemToPlay.getPlaylistItem())) {

                // QueueHelper moves playback to the matched entry's id. The queue it returns is
                // used only on the cast path.
                PlayQueue updatedPlayQueue = this.playQueueHelper.playItemInQueue(playQueue, item.getId());
                // Only CONNECTED goes to the cast device here. Every other state, including
                // CONNECTING, plays locally through the service and opens the player screen.
                if (castState == CastState.CONNECTED) {
                    chromeCastHelper.play(updatedPlayQueue);
                    getSelectedItemHelper().setPlaybackType(PlaybackType.PODCAST);
                    // The selected item records the entry's id and URL. nowPlayingPlaylistStateObs
                    // matches that URL against the playlist to mark the row.
                    getSelectedItemHelper().setPlayingPlayQueueItemIdAndURL(item.getId(), item.getPlaylistItem().getUrl());
                    playerModeBehaviorSubject.onNext(PlayerMode.CAST_PODCAST);
                } else {
                    serviceClient.startPlayQueue(getContentResolver(), getString(R.string.product_id), getString(R.string.contentprovider_authority));
                    getSelectedItemHelper().setPlaybackType(PlaybackType.PODCAST);
                    startActivity(filePlayerIntent);
                }
                break;
            }
        }
    }

    /**
     * Adds the item through cueItemAndPlayNow and plays the returned queue. Unlike
     * playItemInQueue, a cast device that is still CONNECTING is also sent the queue.
     */
    private void queueAndPlayItemNow(PlayQueue playQueue, PlaylistItemWithViewInfo playlistItemToPlay, AdswizzConfiguration adswizzConfiguration, Integer castState, Intent filePlayerIntent) {

        PlayQueue updatedPlayQueue = playQueueHelper.cueItemAndPlayNow(playQueue, playlistItemToPlay.getPlaylistItem(), adswizzConfiguration);
        if (castState == CastState.CONNECTED || castState == CastState.CONNECTING) {
            chromeCastHelper.play(updatedPlayQueue);
            playerModeBehaviorSubject.onNext(PlayerMode.CAST_PODCAST);
            // The current entry is read through a result wrapper. When isSuccessful is false, the
            // selected item's id and URL are left unchanged.
            if (updatedPlayQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
                PlayQueueItem playQueueItem = updatedPlayQueue.getCurrentPlayingPlayQueueItem().get();
                getSelectedItemHelper().setPlayingPlayQueueItemIdAndURL(playQueueItem.getId(), playQueueItem.getPlaylistItem().getUrl());
            }
        } else {

            // Local playback: the service starts the stored play queue, and the player screen
            // opens with the shared intent.
            serviceClient.startPlayQueue(getApplicationContext().getContentResolver(), getString(R.string.product_id), getString(R.string.contentprovider_authority));
            getSelectedItemHelper().setPlaybackType(PlaybackType.PODCAST);
            startActivity(filePlayerIntent);

        }

    }

    /**
     * The queue is updated locally in every case. The cast device is told about the new next item
     * only while connected, so no cast update happens while connecting.
     */
    private void playItemNext(PlayQueue playQueue, PlaylistItemWithViewInfo playlistItemToPlay, AdswizzConfiguration adswizzConfiguration, Integer castState) {

        // cueItemToNextInLine returns only the new entry, which is what the cast call needs.
        PlayQueueItem updatedPlayQueueItem = playQueueHelper.cueItemToNextInLine(playQueue, playlistItemToPlay.getPlaylistItem(), adswizzConfiguration);
        if (castState == CastState.CONNECTED) {
            chromeCastHelper.addToNextItemInQueue(updatedPlayQueueItem);
        }
    }

    private void addItemToEndOfQueue(PlayQueue playQueue, PlaylistItem playlistItem, AdswizzConfiguration adswizzConfiguration, Integer castState) {
        // The returned entry is the one created for this item, and only that entry is sent to the
        // cast device.
        PlayQueueItem updatedPlayQueueItem = playQueueHelper.addToEndOfQueue(playQueue, playlistItem, adswizzConfiguration);
        if (castState == CastState.CONNECTED) {
            chromeCastHelper.addItemToEndOfQueue(updatedPlayQueueItem);
        }
    }

    /**
     * As in addAllItemsToPlayQueue, only the appended entries are sent to the cast device. Returns
     * the updated queue.
     */
    private PlayQueue addItemsToEndOfQueue(PlayQueue playQueue, List<PlaylistItem> nonDuplicateList, AdswizzConfiguration adswizzConfiguration, Integer castState) {

        // The download-all handler passes the returned queue to its duplicate dialog, so
        // duplicates appended later land after these items.
        PlayQueue updatePlayQueue = playQueueHelper.addToEndOfQueue(playQueue, nonDuplicateList, adswizzConfiguration);
        if (castState == CastState.CONNECTED) {
            chromeCastHelper.addItemToEndOfQueue(getNewlyAddedPlayQueueItems(playQueue, updatePlayQueue));
        }
        return updatePlayQueue;
    }

    /**
     * Only the entries that were not in the queue before are sent to the cast device.
     */
    private void addAllItemsToPlayQueue(PlayQueue playQueue, List<PlaylistItem> playlistItems, AdswizzConfiguration adswizzConfiguration, Integer castState) {
        // Every given item is appended, including ones already in the queue.
        PlayQueue updatedPlayQueue = playQueueHelper.addToEndOfQueue(playQueue, playlistItems, adswizzConfiguration);
        if (castState == CastState.CONNECTED) {

            chromeCastHelper.addItemToEndOfQueue(getNewlyAddedPlayQueueItems(playQueue, updatedPlayQueue));
        }
    }

    /**
     * Appends only items not already in the queue, matched by PlaylistItem equality against the
     * items of the queue entries. Example: queue [A,B] with items [B,C] appends only C. If nothing
     * remains, neither QueueHelper nor the cast device is called.
     */
    private void addNonDuplicateItemsToPlayQueue(PlayQueue playQueue, List<PlaylistItem> playlistItems, AdswizzConfiguration adswizzConfiguration, Integer castState) {

        List<PlaylistItem> nonDuplicatePlaylistItems = new ArrayList<>();
        List<PlaylistItem> playlistItemsInPlayQueue = new ArrayList<>();
        for (PlayQueueItem currentPlayQueueItem : playQueue.getQueueItems()) {
            playlistItemsInPlayQueue.add(currentPlayQueueItem.getPlaylistItem());
        }
        for (PlaylistItem item : playlistItems) {
            if (!playlistItemsInPlayQueue.contains(item)) {
                nonDuplicatePlaylistItems.add(item);
            }
        }
        if (!nonDuplicatePlaylistItems.isEmpty()) {
            PlayQueue updatedPlayQueue = playQueueHelper.addToEndOfQueue(playQueue, nonDuplicatePlaylistItems, adswizzConfiguration);
            if (castState == CastState.CONNECTED) {
                chromeCastHelper.addItemToEndOfQueue(getNewlyAddedPlayQueueItems(playQueue, updatedPlayQueue));
            }
        }
    }

    /**
     * Returns the entries of the updated queue whose id was not in the original queue, in the
     * updated queue's order. Example: original ids [1,2] and updated ids [1,2,3,4] give the
     * entries with ids 3 and 4. Both lists are scanned linearly, so the cost grows with the
     * product of their sizes.
     */
    private List<PlayQueueItem> getNewlyAddedPlayQueueItems(PlayQueue playQueue, PlayQueue updatedPlayQueue) {
        //get unique PlayQueueItemIds in original queue
        List<PlayQueueItem> newlyAddedItems = new ArrayList<>();
        List<String> originalPlayQueueItemIds = new ArrayList<>();
        for (PlayQueueItem item : playQueue.getQueueItems()) {
            originalPlayQueueItemIds.add(item.getId());
        }
        for (PlayQueueItem updatedPlayQueueItem : updatedPlayQueue.getQueueItems()) {
            if (!originalPlayQueueItemIds.contains(updatedPlayQueueItem.getId())) {
                newlyAddedItems.add(updatedPlayQueueItem);
            }
        }
        return newlyAddedItems;


    }

    /**
     * Routes the header menu's entries: download_all and queue_all each push into their subject,
     * and any other id is ignored. The pushed action view can be null when the menu item has none;
     * RxJava 1 subjects accept null, and the handlers never read that value. Returning true marks
     * the click as handled.
     */
    private class HeaderMenuOptionClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.download_all:
                    downloadAllOptionSelectedSubject.onNext(item.getActionView());
                    break;
                case R.id.queue_all:
                    queueAllOptionSelectedSubject.onNext(item.getActionView());
                    break;
            }
            return true;
        }
    }

    /**
     * Turns a popup menu choice into a PlaylistItemWithAction carrying the tapped item and the
     * configuration that came with the menu-button tap. An unknown menu id falls back to
     * ADD_TO_END_OF_QUEUE.
     */
    private class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private PlaylistItemWithViewInfo itemInfo;
        private AdswizzConfiguration adswizzConfiguration;

        public PopupMenuItemClickListener(PlaylistItemWithViewInfo itemInfo, AdswizzConfiguration adswizzConfiguration){
            this.itemInfo = itemInfo;
            this.adswizzConfiguration = adswizzConfiguration;
        }

        public PlaylistItemWithViewInfo getItemInfo() {
            return itemInfo;
        }

        public AdswizzConfiguration getAdswizzConfiguration() {
            return adswizzConfiguration;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            PlaylistItemAction action;
            switch (item.getItemId()) {
                case R.id.play_now:
                    action = PlaylistItemAction.PLAY_NOW;
                    break;
                case R.id.play_next:
                    action = PlaylistItemAction.PLAY_NEXT;
                    break;
                case R.id.add_to_end_of_queue:
                    action = PlaylistItemAction.ADD_TO_END_OF_QUEUE;
                    break;
                case R.id.delete:
                    action = PlaylistItemAction.DELETE;
                    break;
                default:
                    action = PlaylistItemAction.ADD_TO_END_OF_QUEUE;
                    break;
            }
            // playlistItemMenuSelectionObs is read when the click happens, so the value goes to
            // the subject of the latest resume.
            playlistItemMenuSelectionObs.onNext(new PlaylistItemWithAction(itemInfo, action, adswizzConfiguration));
            return true;
        }
    }

    /**
     * Actions offered by the item popup menu; taps on an item body use PLAY_NOW.
     */
    private enum PlaylistItemAction {
        PLAY_NOW,
        PLAY_NEXT,
        ADD_TO_END_OF_QUEUE,
        DELETE
    }

    /**
     * One item request, set once in the constructor: the tapped item with its view, the action,
     * and the configuration, which may be null.
     */
    private class PlaylistItemWithAction {
        private PlaylistItemWithViewInfo playlistItemWithViewInfo;
        private PlaylistItemAction action;
        private AdswizzConfiguration configuration;

        public PlaylistItemWithAction(PlaylistItemWithViewInfo playlistItemWithViewInfo, PlaylistItemAction action, AdswizzConfiguration configuration) {
            this.playlistItemWithViewInfo = playlistItemWithViewInfo;
            this.action = action;
            this.configuration = configuration;
        }

        public PlaylistItemWithViewInfo getPlaylistItemWithViewInfo() {
            return playlistItemWithViewInfo;
        }

        public PlaylistItemAction getAction() {
            return action;
        }

        public AdswizzConfiguration getConfiguration() {
            return configuration;
        }
    }

    /**
     * Confirm for Play now on an item already queued. It adds another copy and plays it, using the
     * queue, cast state and intent captured when the dialog was built.
     */
    private class PlayNowPositiveDialogClick implements DialogInterface.OnClickListener{
        private PlayQueue currentPlayQueue;
        private AdswizzConfiguration adswizzConfiguration;
        private PlaylistItemWithViewInfo itemInfo;
        private Integer castState;
        private Intent filePlayerIntent;

        public PlayNowPositiveDialogClick(PlayQueue playQueue, PlaylistItemWithViewInfo itemInfo, AdswizzConfiguration adswizzConfiguration, Integer castState, Intent filePlayerIntent){
            this.currentPlayQueue = playQueue;
            this.adswizzConfiguration = adswizzConfiguration;
            this.itemInfo = itemInfo;
            this.castState = castState;
            this.filePlayerIntent = filePlayerIntent;
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {
            queueAndPlayItemNow(currentPlayQueue, itemInfo, adswizzConfiguration, castState, filePlayerIntent);
        }
    }


    /**
     * Decline for Play now. It plays the existing queue entry instead of adding a copy, so no
     * configuration is needed.
     */
    private class PlayNowNegativeDialogClick implements DialogInterface.OnClickListener{
        private PlayQueue currentPlayQueue;
        private PlaylistItemWithViewInfo itemInfo;
        private Integer castState;
        private Intent filePlayerIntent;

        public PlayNowNegativeDialogClick(PlayQueue currentPlayQueue, PlaylistItemWithViewInfo itemInfo, Integer castState, Intent filePlayerIntent){
            this.currentPlayQueue = currentPlayQueue;
            this.itemInfo = itemInfo;
            this.castState = castState;
            this.filePlayerIntent = filePlayerIntent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            playItemInQueue(currentPlayQueue, itemInfo, castState,filePlayerIntent);
        }
    }

    /**
     * Confirm for Play next on a duplicate: cues another copy as the next entry.
     */
    private class PlayNextPositiveDialogClick implements DialogInterface.OnClickListener{
        private PlayQueue currentPlayQueue;
        private PlaylistItemWithViewInfo itemInfo;
        private AdswizzConfiguration adswizzConfiguration;
        private Integer castState;

        public PlayNextPositiveDialogClick(PlayQueue currentPlayQueue, PlaylistItemWithViewInfo itemInfo, AdswizzConfiguration adswizzConfiguration, Integer castState){
            this.currentPlayQueue = currentPlayQueue;
            this.itemInfo = itemInfo;
            this.adswizzConfiguration = adswizzConfiguration;
            this.castState = castState;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            playItemNext(currentPlayQueue, itemInfo, adswizzConfiguration, castState);
        }
    }

    /**
     * Confirm for Add to end on a duplicate: appends another copy.
     */
    private class AddToEndOfQueuePositiveDialogClick implements DialogInterface.OnClickListener{
        private PlayQueue currentPlayQueue;
        private PlaylistItemWithViewInfo itemInfo;
        private AdswizzConfiguration adswizzConfiguration;
        private Integer castState;

        public AddToEndOfQueuePositiveDialogClick(PlayQueue currentPlayQueue, PlaylistItemWithViewInfo itemInfo, AdswizzConfiguration adswizzConfiguration, Integer castState){
            this.currentPlayQueue = currentPlayQueue;
            this.itemInfo = itemInfo;
            this.adswizzConfiguration = adswizzConfiguration;
            this.castState = castState;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            addItemToEndOfQueue(currentPlayQueue, itemInfo.getPlaylistItem(), adswizzConfiguration, castState);
        }
    }

    /**
     * Confirm for queuing triggered by a download. A one-element list goes to addItemToEndOfQueue,
     * a longer list goes to addItemsToEndOfQueue, and an empty list does nothing.
     */
    private class DownloadItemPositiveDialogClick implements DialogInterface.OnClickListener{
        private PlayQueue currentPlayQueue;
        private List<PlaylistItem> playlistItems;
        private AdswizzConfiguration adswizzConfiguration;
        private Integer castState;

        public DownloadItemPositiveDialogClick(PlayQueue currentPlayQueue, List<PlaylistItem> playlistItems, AdswizzConfiguration adswizzConfiguration, Integer castState){
            this.currentPlayQueue = currentPlayQueue;
            this.playlistItems = playlistItems;
            this.adswizzConfiguration = adswizzConfiguration;
            this.castState = castState;
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (playlistItems.size() == 1) {
                addItemToEndOfQueue(currentPlayQueue, playlistItems.get(0), adswizzConfiguration, castState);
            } else if (playlistItems.size() > 1) {
                addItemsToEndOfQueue(currentPlayQueue, playlistItems, adswizzConfiguration, castState);
            }
        }
    }

    /**
     * Confirm for queue-all: appends every playlist item, duplicates included.
     */
    private class QueueAllItemsPositiveDialogClick implements DialogInterface.OnClickListener {
        private PlayQueue currentPlayQueue;
        private AdswizzConfiguration adswizzConfiguration;
        private List<PlaylistItem> playlistItems;
        private Integer castState;

        public QueueAllItemsPositiveDialogClick(PlayQueue currentPlayQueue, List<PlaylistItem> playlistItems, AdswizzConfiguration adswizzConfiguration, Integer castState){
            this.currentPlayQueue = currentPlayQueue;
            this.adswizzConfiguration = adswizzConfiguration;
            // The items are copied into a new list, so later changes to the list passed in do not
            // change what this dialog appends.
            this.playlistItems = new ArrayList<>();
            this.playlistItems.clear();
            this.playlistItems.addAll(playlistItems);
            this.castState = castState;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            addAllItemsToPlayQueue(currentPlayQueue, playlistItems, adswizzConfiguration, castState);
        }
    }

    /**
     * Decline for queue-all: appends only the items not yet in the captured queue.
     */
    private class QueueAllItemsNegativeDialogClick implements DialogInterface.OnClickListener {
        private PlayQueue currentPlayQueue;
        private AdswizzConfiguration adswizzConfiguration;
        private List<PlaylistItem> playlistItems;
        private Integer castState;

        public QueueAllItemsNegativeDialogClick(PlayQueue currentPlayQueue, List<PlaylistItem> playlistItems, AdswizzConfiguration adswizzConfiguration, Integer castState){
            this.currentPlayQueue = currentPlayQueue;
            this.adswizzConfiguration = adswizzConfiguration;
            this.playlistItems = new ArrayList<>();
            this.playlistItems.clear();
            this.playlistItems.addAll(playlistItems);
            this.castState = castState;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            addNonDuplicateItemsToPlayQueue(currentPlayQueue, playlistItems, adswizzConfiguration, castState);
        }
    }

    /**
     * These three getters give the base class the ids of the toolbar, the background image view
     * and the title text view.
     */
    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.playlistsdetail_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.playlist_title;
    }

    /**
     * Modes pushed into playerModeBehaviorSubject; the play paths here push CAST_PODCAST when
     * playback moves to the cast device.
     */
    private enum PlayerMode {
        STREAM,
        PODCAST,
        CAST_STREAM,
        CAST_PODCAST
    }

}
