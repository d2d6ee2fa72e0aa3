/*
 * Shows the user's downloaded and downloading podcast episodes in a grid, and lets them remove
 * episodes or queue them for playback on the device or a Cast receiver. onCreate builds the list,
 * the download manager wrapper, the completion receiver and the selection subject; onResume builds
 * the reactive pipelines that feed the adapter and handle its clicks. An item's "more" button
 * opens a popup whose choice is pushed into downloadedItemSelectionObs. That subject is joined
 * with the latest play queue and cast state, checked for duplicates, and routed to the queueing
 * helpers. The Play Now paths end with startPlayQueueActivity, which returns a result and finishes
 * this screen.
 */
package sg.vallavio.laylio;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import com.google.android.gms.cast.framework.CastState;

import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.subjects.PublishSubject;

import sg.vallavio.DownloadManagerOps;
import sg.vallavio.DownloadStatus;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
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
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.DuplicateItemsHelper;
import sg.vallavio.laylio.playqueue.PlayQueueListActivity;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.utils.SelectedItemHelper;

public class DownloadListActivity extends ToolbarActivityWithSubscriptions {

    /**
     * Wraps the system DownloadManager; the download status lookup, removeAll and per-file removal
     * all go through it, keyed by each item's URL-derived UUID.
     */
    private DownloadManagerOps downloadManagerOps;
    private RecyclerView recyclerView;
    private DownloadedPodcastListAdapter adapter;
    /**
     * Set once in onCreate and again on every onResume. subscribeToDownloadCompleteObs reads this
     * field, so it sees the instance most recently created in onResume.
     */
    private Observable<Map<String, List<Playlist>>> playlistsObservable;
    private DownloadCompleteBroadcastReceiver receiver;
    private CastContext castContext;
    private ChromeCastHelper chromeCastHelper;
    /**
     * Created in onResume from the queue-with-id stream; the queue and play helpers below rely on
     * it, so they must only run after onResume.
     */
    private QueueHelper queueHelper;
    private SelectedItemHelper selectedItemHelper;
    private DuplicateItemsHelper duplicateItemsHelper;

    /**
     * Carries the popup menu choice out of DownloadItemPopupMenuOptionsClickListener and into the
     * reactive pipeline built in onResume. It is created in onCreate so it exists before onResume
     * subscribes to it.
     */
    private PublishSubject<DownloadedItemAction> downloadedItemSelectionObs;

    /**
     * Intent extra key set by startPlayQueueActivity: true when the Cast state was CONNECTED at
     * the time of the choice, false otherwise.
     */
    public static final String IS_CASTING_MODE_KEY = "is.casting.mode";

    /**
     * The three popup choices. Each maps to one branch of the selection subscriber in onResume.
     */
    private enum MenuAction {
        PLAY_NOW, PLAY_NEXT, ADD_TO_END
    }

    /**
     * Immutable record of one popup choice: the action, the playlist item and the ad configuration
     * chosen for it. The configuration is null when no playlist holding the item has ad zones.
     */
    private class DownloadedItemAction {
        private MenuAction action;
        private PlaylistItem playlistItem;
        private AdswizzConfiguration adswizzConfiguration;

        public DownloadedItemAction(final MenuAction action, final PlaylistItem playlistItem, final AdswizzConfiguration adswizzConfiguration) {
            this.action = action;
            this.playlistItem = playlistItem;
            this.adswizzConfiguration = adswizzConfiguration;
        }

        public MenuAction getAction() {
            return action;
        }

        public PlaylistItem getPlaylistItem() {
            return playlistItem;
        }

        public AdswizzConfiguration getAdswizzConfiguration() {
            return adswizzConfiguration;
        }
    }

    /**
     * Snapshot of the inputs that the ad configuration needs: the five latest values from the
     * config combineLatest, plus the player id and location fixed in onResume.
     */
    private class PreAdswizzConfigData {
        private Map<String, AdswizzZones> adswizzZonesMap = new HashMap<>();
        private UserProfile userProfile;
        private Product product;
        private Map<String, List<Playlist>> playlistMap;
        private SelectedItem selectedItem;
        private String playerId;
        private double latitude;
        private double longitude;

        /**
         * Both maps are copied into this object's own HashMap instances, so later changes to the
         * maps that were passed in do not show through the getters.
         */
        public PreAdswizzConfigData(final Map<String, AdswizzZones> adswizzZonesMap, final UserProfile userProfile, final Product product, final Map<String, List<Playlist>> playlistMap, final SelectedItem selectedItem, final String playerId, final double latitude, final double longitude) {
            this.adswizzZonesMap.clear();
            this.adswizzZonesMap.putAll(adswizzZonesMap);
            this.userProfile = userProfile;
            this.product = product;
            this.playlistMap = new HashMap<>();
            this.playlistMap.clear();
            this.playlistMap.putAll(playlistMap);
            this.selectedItem = selectedItem;
            this.playerId = playerId;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public Map<String, AdswizzZones> getAdswizzZonesMap() {
            return adswizzZonesMap;
        }

        public UserProfile getUserProfile() {
            return userProfile;
        }

        public Product getProduct() {
            return product;
        }

        public Map<String, List<Playlist>> getPlaylistMap() {
            return playlistMap;
        }

        public SelectedItem getSelectedItem() {
            return selectedItem;
        }

        public String getPlayerId() {
            return playerId;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_list_activity_layout);

        // Items are laid out in a grid. The column count and the spacing come from integer
        // resources.
        recyclerView = (RecyclerView) findViewById(R.id.downloaded_podcasts_list);
        adapter = new DownloadedPodcastListAdapter(getApplicationContext());
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.content_columns)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Uses the application context so this wrapper does not hold a reference to the activity.
        downloadManagerOps = new DownloadManagerOps(getApplicationContext());

        playlistsObservable = new PlaylistsObservable(getString(R.string.contentprovider_authority)).create(getApplicationContext(), getSupportLoaderManager());

        receiver = new DownloadCompleteBroadcastReceiver();
        // Registered once per create and unregistered in onDestroy. Completion broadcasts feed
        // subscribeToDownloadCompleteObs.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The shared Cast context passed to ChromeCastHelper in onResume.
        castContext = CastContext.getSharedInstance(this);

        downloadedItemSelectionObs = PublishSubject.create();

        // The dialog title, message and button labels come from string resources. Any dialog shown
        // uses this activity as its context.
        duplicateItemsHelper = new DuplicateItemsHelper(this, getString(R.string.duplicate_item_add_title), getString(R.string.duplicate_item_add_msg), getString(R.string.common_dialog_alert_positive_button), getString(R.string.common_dialog_alert_negative_button));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Hides the station selector item that the superclass menu supplies.
        menu.findItem(R.id.btn_station_selector).setVisible(false);

        // Inflates into the toolbar's own menu, not the menu passed in, so the clear-all and
        // manage-download items appear on the toolbar.
        getMenuInflater().inflate(R.menu.play_queue_toolbar_menu, getToolbar().getMenu());

        getToolbar().getMenu().findItem(R.id.manage_download_menu_item).setVisible(false);

        // Returning true lets Android display the options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isItemHandled = false;

        switch (item.getItemId()) {
            // Removes every download, then empties the grid at once instead of waiting for the
            // next playlist emission to rebuild it.
            case R.id.clear_all_menu_item:
                downloadManagerOps.removeAll();
                adapter.setData(new ArrayList<DownloadedPodcastsListItem>());
                isItemHandled = true;

                break;

            default:
                // Any other item, such as navigation, is left to the superclass, and its result is
                // returned unchanged.
                isItemHandled = super.onOptionsItemSelected(item);
        }

        return isItemHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        final String authority = getString(R.string.contentprovider_authority);
        final String productId = getString(R.string.product_id);
        // The player id is the app name resource with a suffix; for an app name "X" it becomes
        // "X_android".
        final String playerId = getResources().getString(R.string.app_name) + "_android";
        // Location is stored as a string preference. When it is missing, the default "NaN" parses
        // to Double.NaN, so AdswizzParams receives NaN rather than a real coordinate.
        final double latitude = Double.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("shared_latitude", String.valueOf(Double.NaN)));
        final double longitude = Double.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("shared_longitude", String.valueOf(Double.NaN)));

        // distinct() drops any queue map equal to one already emitted, so an unchanged reload does
        // not trigger the subscribers again.
        final Observable<Map<String, PlayQueue>> queueMapObservable = new PlayQueueObservable(authority)
                .create(DownloadListActivity.this, getSupportLoaderManager())
                .distinct();

        final AdvertisingIdHelper advertisingIdHelper = new AdvertisingIdHelper(getApplicationContext());

        // The queue stream is joined with the advertising id stream. The result feeds QueueHelper
        // and also the selection pipeline built further down.
        final Observable<PlayQueueWithId> queueMapWithIdObservable = ObservableOps.toPlayQueueWithId(queueMapObservable, advertisingIdHelper.getAdIdObservable());
        queueHelper = new QueueHelper(getApplicationContext(), getString(R.string.contentprovider_authority), queueMapWithIdObservable);

        selectedItemHelper = new SelectedItemHelper(getApplicationContext(), getSupportLoaderManager(), productId, authority);

        chromeCastHelper = new ChromeCastHelper(castContext, selectedItemHelper, queueHelper, advertisingIdHelper.getAdIdObservable(), getString(R.string.contentprovider_authority), getContentResolver());

        playlistsObservable = new PlaylistsObservable(authority).create(getApplicationContext(), getSupportLoaderManager());

        // combineLatest emits nothing until all five sources (ad zones, user profile, product,
        // playlists and selected item) have each emitted once. After that it emits a new snapshot
        // whenever any one of them changes.
        final Observable<PreAdswizzConfigData> configObservable = Observable.combineLatest(new AdswizzObservable(authority).create(this, getSupportLoaderManager())
                        .observeOn(AndroidSchedulers.mainThread()).distinct(), new UserProfileObservable(authority)
                        .create(DownloadListActivity.this, getSupportLoaderManager())
                        .map(new Func1<Map<String, UserProfile>, UserProfile>() {
                            @Override
                            public UserProfile call(final Map<String, UserProfile> userProfileMap) {
                                // Picks this app's product entry from the per-product profile map.
                                // The filter that follows drops the result when that entry is
                                // absent.
                                return userProfileMap.get(productId);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread()).distinct().filter(new NonNullFilter()),
                getProductObservable(),
                playlistsObservable,
                selectedItemHelper.getSelectedItemObservable(), new Func5<Map<String, AdswizzZones>, UserProfile, Product, Map<String, List<Playlist>>, SelectedItem, PreAdswizzConfigData>() {
                    @Override
                    public PreAdswizzConfigData call(final Map<String, AdswizzZones> adswizzZonesMap, final UserProfile userProfile, final Product product, final Map<String, List<Playlist>> playlistMap, final SelectedItem selectedItem) {
                        return new PreAdswizzConfigData(adswizzZonesMap, userProfile, product, playlistMap, selectedItem, playerId, latitude, longitude);
                    }
                });


        // Every playlist emission rebuilds the whole grid from the current download statuses.
        addSubscriptions(playlistsObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<Playlist>>>() {

                    @Override
                    public void onNext(final Map<String, List<Playlist>> playlistMap) {
                        addDownloadedPodcastsItems(playlistMap);
                    }
                }));

        addSubscriptions(adapter.getRemoveButtonClickObs().subscribe(new CrashlyticsLoggingSubscriber<DownloadedPodcastsListItem>() {
            @Override
            public void onNext(final DownloadedPodcastsListItem downloadedPodcastsListItem) {
                // The file is removed by its URL-derived UUID. The adapter removes the row itself
                // once this subscriber returns.
                downloadManagerOps.removeDownloadedFile(downloadedPodcastsListItem.getPlaylistItem().getUrlStringUUID());
            }
        }));

        // Each emitted tuple holds the clicked item and its anchor view in A, and the latest
        // config snapshot in B.
        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getMoreActionButtonClickObs(), configObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<DownloadedPodcastsListItem, View>, PreAdswizzConfigData>>() {
                    @Override
                    public void onNext(final Tuple2<Tuple2<DownloadedPodcastsListItem, View>, PreAdswizzConfigData> tuple2) {
                        final PreAdswizzConfigData configData = tuple2.getB();
                        final Tuple2<DownloadedPodcastsListItem, View> itemAndView = tuple2.getA();
                        AdswizzConfiguration adswizzConfiguration = null;

                        // Only playlists under this app's product id are searched for the item. If
                        // the product id is missing, the item is queued with a null ad
                        // configuration.
                        if (configData.getPlaylistMap().containsKey(productId)) {
                            for (Playlist playlist : configData.getPlaylistMap().get(productId)) {
                                // Each playlist that contains the item and has ad zones overwrites
                                // the configuration. When several playlists match, the last one in
                                // list order wins.
                                if (playlist.getItems().contains(itemAndView.getA().getPlaylistItem())) {
                                    if (configData.getAdswizzZonesMap().containsKey(playlist.getId())) {
                                        AdswizzZones adswizzPlaylistZones = configData.getAdswizzZonesMap().get(playlist.getId());

                                        // The ad parameters come from the user's profile id,
                                        // gender and date of birth, the product tags, the playlist
                                        // languages and id, the player id, and the location, which
                                        // may be NaN.
                                        final AdswizzParams adswizzParams = new AdswizzParams(configData.getUserProfile().getId(), null, configData.getUserProfile().getGender(), configData.getUserProfile().getDob(), configData.getProduct().getTags(), playlist.getLanguages(), true, configData.getPlayerId(), configData.getLatitude(), configData.getLongitude(), playlist.getId());

                                        adswizzConfiguration = new AdswizzConfiguration(adswizzPlaylistZones, adswizzParams);
                                    }
                                }
                            }
                        }

                        // The popup is anchored to the clicked view that came with the click.
                        PopupMenu popup = new PopupMenu(getApplicationContext(), itemAndView.getB());

                        popup.getMenuInflater().inflate(R.menu.playlistitem_menu, popup.getMenu());

                        // Deletion is not offered from this popup; the adapter's separate remove
                        // button handles it.
                        popup.getMenu().findItem(R.id.delete).setVisible(false);

                        // The listener takes this click's item and configuration with it. The
                        // choice is only sent on when a menu entry is tapped.
                        popup.setOnMenuItemClickListener(new DownloadItemPopupMenuOptionsClickListener(itemAndView.getA().getPlaylistItem(), adswizzConfiguration));

                        popup.show();
                    }
                }));

        // Pairs the latest queue with the latest cast state. It emits only after both sources have
        // emitted at least once.
        final Observable<Tuple2<PlayQueueWithId, Integer>> optionsPlayQueueIdWithCastState = Observable.combineLatest(queueMapWithIdObservable, chromeCastHelper.getCastStateObservable(), new PairUp());

        addSubscriptions(ObservableOps.mergeWithLatest(downloadedItemSelectionObs, optionsPlayQueueIdWithCastState)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<DownloadedItemAction, Tuple2<PlayQueueWithId, Integer>>>() {
                    @Override
                    public void onNext(final Tuple2<DownloadedItemAction, Tuple2<PlayQueueWithId, Integer>> tuple2) {
                        // The cast state is a CastState int constant. Each comparison with
                        // CONNECTED unboxes the Integer and compares by value.
                        final Integer castState = tuple2.getB().getB();
                        // Duplicate detection compares the chosen playlist item against every item
                        // in the current play queue.
                        final boolean itemExistsInQueue = duplicateItemsHelper.itemExistsInQueue(tuple2.getB().getA().getPlayQueue().getQueueItems(), tuple2.getA().getPlaylistItem());

                        switch (tuple2.getA().getAction()) {
                            case PLAY_NOW:
                                // For a duplicate, the positive button adds the item again and
                                // plays it, while the negative button plays the entry already in
                                // the queue. Both then return to the caller through
                                // startPlayQueueActivity.
                                if(itemExistsInQueue) {
                                    duplicateItemsHelper
                                            .showDuplicateItemDialog(new PlayNowPositiveDialogClick(tuple2.getB().getA().getPlayQueue(), tuple2.getA(), castState),
                                                    new PlayNowNegativeDialogClick(tuple2.getB().getA().getPlayQueue(), tuple2.getA(), castState));
                                } else {
                                    queueAndPlayItemNow(tuple2.getB().getA().getPlayQueue(), tuple2.getA(), castState);
                                    startPlayQueueActivity(castState);
                                }

                                break;

                            case PLAY_NEXT:
                                if(itemExistsInQueue) {
                                    // Only a positive listener is supplied here, so the item is
                                    // queued again only when the user confirms.
                                    duplicateItemsHelper
                                            .showDuplicateItemDialog(new PlayNextPositiveDialogClick(tuple2.getB().getA().getPlayQueue(), tuple2.getA(), castState));
                                } else {
                                    playItemNext(tuple2.getB().getA().getPlayQueue(), tuple2.getA(), castState);
                                }

                                break;

                            case ADD_TO_END:
                                if(itemExistsInQueue) {
                                    // As with Play Next, the item is appended again only when the
                                    // duplicate dialog is confirmed.
                                    duplicateItemsHelper
                                            .showDuplicateItemDialog(new AddToEndPositiveDialogClick(tuple2.getB().getA().getPlayQueue(), tuple2.getA(), castState));
                                } else {
                                    addItemToEndOfQueue(tuple2.getB().getA().getPlayQueue(), tuple2.getA(), castState);
                                }

                                break;
                        }
                    }
                }));

        // Runs last so it picks up the playlistsObservable instance created earlier in this
        // method.
        subscribeToDownloadCompleteObs();
    }

    /**
     * Turns a popup menu choice into a DownloadedItemAction and pushes it into the selection
     * subject. It holds the item and configuration that were captured when the popup opened.
     */
    private class DownloadItemPopupMenuOptionsClickListener implements PopupMenu.OnMenuItemClickListener {
        private PlaylistItem playlistItem;
        private AdswizzConfiguration adswizzConfiguration;

        private DownloadItemPopupMenuOptionsClickListener(final PlaylistItem item, final AdswizzConfiguration config) {
            playlistItem = item;
            adswizzConfiguration = config;
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            switch (item.getItemId()) {
                case R.id.add_to_end_of_queue:
                    downloadedItemSelectionObs.onNext(new DownloadedItemAction(MenuAction.ADD_TO_END, playlistItem, adswizzConfiguration));
                    break;

                case R.id.play_next:
                    downloadedItemSelectionObs.onNext(new DownloadedItemAction(MenuAction.PLAY_NEXT, playlistItem, adswizzConfiguration));
                    break;

                case R.id.play_now:
                    downloadedItemSelectionObs.onNext(new DownloadedItemAction(MenuAction.PLAY_NOW, playlistItem, adswizzConfiguration));
                    break;
            }

            // Returns true for every id, so a tap is reported as handled even when the id matches
            // none of the three cases.
            return true;
        }
    }

    private void subscribeToDownloadCompleteObs() {
        // Each completed download URI causes a rebuild with the latest playlist map. The URI
        // itself, in A, is not used.
        addSubscriptions(ObservableOps.mergeWithLatest(receiver.getDownloadCompleteUriObservable(), playlistsObservable).
                subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, Map<String, List<Playlist>>>>() {
                    @Override
                    public void onNext(final Tuple2<String, Map<String, List<Playlist>>> dataTuple) {
                        addDownloadedPodcastsItems(dataTuple.getB());
                    }
                }));
    }

    /**
     * Walks every product's playlists, not only this app's, and builds one row for each item whose
     * download is finished or still active. An item that sits in two playlists produces two rows.
     */
    private void addDownloadedPodcastsItems(final Map<String, List<Playlist>> playlistMap) {
        List<DownloadedPodcastsListItem> items = new ArrayList<>();

        for (Map.Entry<String, List<Playlist>> playlistMapItem : playlistMap.entrySet()) {
            for (Playlist playlist : playlistMapItem.getValue()) {
                for (PlaylistItem item : playlist.getItems()) {
                    DownloadStatus status = downloadManagerOps.getDownloadStatusByUUID(item.getUrlStringUUID());

                    // SUCCESS is shown as downloaded; RUNNING, PAUSED and PENDING are shown as in
                    // progress. Any other status, such as FAILED or no download at all, leaves the
                    // item out of the grid.
                    if (status == DownloadStatus.SUCCESS) {
                        items.add(new DownloadedPodcastsListItem(item, false, DownloadSign.DOWNLOADED));
                    } else if ((status == DownloadStatus.RUNNING) || (status == DownloadStatus.PAUSED) || (status == DownloadStatus.PENDING)) {
                        items.add(new DownloadedPodcastsListItem(item, false, DownloadSign.IN_PROGRESS));
                    }
                }
            }
        }

        adapter.setData(items);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate, so each created instance unregisters
        // its own receiver exactly once.
        unregisterReceiver(receiver);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.downloaded_list_title;
    }

    /**
     * Confirming a duplicate Play Now queues another copy and plays it, then hands control back to
     * the caller.
     */
    private class PlayNowPositiveDialogClick implements DialogInterface.OnClickListener {
        private PlayQueue currentPlayQueue;
        private DownloadedItemAction itemAction;
        private Integer castState;

        public PlayNowPositiveDialogClick(final PlayQueue currentPlayQueue, final DownloadedItemAction itemAction, final Integer castState) {
            this.currentPlayQueue = currentPlayQueue;
            this.itemAction = itemAction;
            this.castState = castState;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            queueAndPlayItemNow(currentPlayQueue, itemAction, castState);
            startPlayQueueActivity(castState);
        }
    }

    /**
     * Declining a duplicate Play Now plays the copy already in the queue instead of adding a new
     * one.
     */
    private class PlayNowNegativeDialogClick implements DialogInterface.OnClickListener {
        private PlayQueue currentPlayQueue;
        private DownloadedItemAction itemAction;
        private Integer castState;

        public PlayNowNegativeDialogClick(final PlayQueue currentPlayQueue, final DownloadedItemAction itemAction, final Integer castState) {
            this.currentPlayQueue = currentPlayQueue;
            this.itemAction = itemAction;
            this.castState = castState;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            playItemInQueue(currentPlayQueue, itemAction, castState);
            startPlayQueueActivity(castState);
        }
    }

    /**
     * Runs only when the user confirms adding a duplicate as the next item.
     */
    private class PlayNextPositiveDialogClick implements DialogInterface.OnClickListener {
        private PlayQueue currentPlayQueue;
        private DownloadedItemAction itemAction;
        private Integer castState;

        public PlayNextPositiveDialogClick(final PlayQueue currentPlayQueue, final DownloadedItemAction itemAction, final Integer castState) {
            this.currentPlayQueue = currentPlayQueue;
            this.itemAction = itemAction;
            this.castState = castState;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            playItemNext(currentPlayQueue, itemAction, castState);
        }
    }

    /**
     * Runs only when the user confirms appending a duplicate to the end of the queue.
     */
    private class AddToEndPositiveDialogClick implements DialogInterface.OnClickListener {
        private PlayQueue currentPlayQueue;
        private DownloadedItemAction itemAction;
        private Integer castState;

        public AddToEndPositiveDialogClick(final PlayQueue currentPlayQueue, final DownloadedItemAction itemAction, final Integer castState) {
            this.currentPlayQueue = currentPlayQueue;
            this.itemAction = itemAction;
            this.castState = castState;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            addItemToEndOfQueue(currentPlayQueue, itemAction, castState);
        }
    }

    /**
     * QueueHelper returns the updated queue. When casting, that whole queue is sent to the
     * receiver and the playing item's id and URL are recorded, but only if a current item can be
     * resolved. Otherwise the local playback service is started and the playback type is set to
     * podcast.
     */
    private void queueAndPlayItemNow(final PlayQueue currentQueue, final DownloadedItemAction action, final Integer castState) {
        PlayQueue queue = queueHelper.cueItemAndPlayNow(currentQueue, action.getPlaylistItem(), action.getAdswizzConfiguration());

        if (castState == CastState.CONNECTED) {
            chromeCastHelper.play(queue);

            // getCurrentPlayingPlayQueueItem returns a result wrapper. get() is called only after
            // isSuccessful() reports true.
            if (queue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
                final PlayQueueItem playQueueItem = queue.getCurrentPlayingPlayQueueItem().get();
                selectedItemHelper.setPlayingPlayQueueItemIdAndURL(playQueueItem.getId(), playQueueItem.getPlaylistItem().getUrl());
            }
        } else {
            RadioactiveServiceClient.getInstance().startPlayQueue(getApplicationContext().getContentResolver(), getString(R.string.product_id), getString(R.string.contentprovider_authority));
            selectedItemHelper.setPlaybackType(PlaybackType.PODCAST);
        }
    }

    /**
     * The item is inserted after the current one in the stored queue. The Cast receiver is told
     * about it only while connected; local playback reads the stored queue.
     */
    private void playItemNext(final PlayQueue currentQueue, final DownloadedItemAction action, final Integer castState) {
        final PlayQueueItem queueItem = queueHelper.cueItemToNextInLine(currentQueue, action.getPlaylistItem(), action.getAdswizzConfiguration());

        if (castState == CastState.CONNECTED) {
            chromeCastHelper.addToNextItemInQueue(queueItem);
        }
    }

    /**
     * Appends to the stored queue, and also to the Cast receiver's queue while connected.
     */
    private void addItemToEndOfQueue(final PlayQueue currentQueue, final DownloadedItemAction action, final Integer castState) {
        final PlayQueueItem queueItem = queueHelper.addToEndOfQueue(currentQueue, action.getPlaylistItem(), action.getAdswizzConfiguration());
        if (castState == CastState.CONNECTED) {
            chromeCastHelper.addItemToEndOfQueue(queueItem);
        }
    }

    /**
     * Finds each queue entry whose playlist item equals the chosen one and makes it the playing
     * entry through QueueHelper. Playback then starts on Cast, with the playing id and URL
     * recorded, or locally through the playback service.
     */
    private void playItemInQueue(final PlayQueue queue, final DownloadedItemAction action, final Integer castState) {

        for (PlayQueueItem playQueueItem : queue.getQueueItems()) {
            if (playQueueItem.getPlaylistItem().equals(action.getPlaylistItem())) {
                final PlayQueue localQueue = queueHelper.playItemInQueue(queue, playQueueItem.getId());

                if (castState == CastState.CONNECTED) {
                    chromeCastHelper.play(localQueue);
                    selectedItemHelper.setPlaybackType(PlaybackType.PODCAST);
                    selectedItemHelper.setPlayingPlayQueueItemIdAndURL(playQueueItem.getId(), playQueueItem.getPlaylistItem().getUrl());
                } else {
                    RadioactiveServiceClient.getInstance().startPlayQueue(getApplicationContext().getContentResolver(), getString(R.string.product_id), getString(R.string.contentprovider_authority));
                    selectedItemHelper.setPlaybackType(PlaybackType.PODCAST);
                }
            }
        }
    }

    /**
     * Does not start PlayQueueListActivity itself. It sets RESULT_OK with an intent naming that
     * activity and the casting flag, then finishes so the calling screen receives them.
     */
    private void startPlayQueueActivity(final Integer castState) {

        final Intent intent = new Intent(DownloadListActivity.this, PlayQueueListActivity.class);

        if (castState == CastState.CONNECTED) {
            intent.putExtra(IS_CASTING_MODE_KEY, true);
        } else {
            intent.putExtra(IS_CASTING_MODE_KEY, false);
        }

        setResult(Activity.RESULT_OK, intent);

        finish();
    }
}
