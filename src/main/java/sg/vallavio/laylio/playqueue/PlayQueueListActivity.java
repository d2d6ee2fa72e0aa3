/*
 * Shows the play queue as a grid and turns user actions on it (select, drag to reorder, remove,
 * download, clear all) into writes through QueueHelper, mirrored to a cast device when the cast
 * state is CONNECTED or CONNECTING. The queue stream from the content provider, tagged with the
 * advertising id, feeds the adapter. Each adapter or menu event is paired with that queue and then
 * with the cast state before it acts. onCreate builds the views, receiver, storage and download
 * thread once, while onResume rebuilds every observable and subscription, so anything used there
 * must already exist. Back navigation picks the player screen from the selected item's playback
 * type.
 */
package sg.vallavio.laylio.playqueue;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.cast.framework.CastState;

import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import sg.vallavio.AODStorage;
import sg.vallavio.AodStorageException;
import sg.vallavio.DownloadManagerOps;
import sg.vallavio.DownloadStatus;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.AODProcessor;
import sg.vallavio.adwizz.AdswizzCompanionDisplay;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.AdswizzCompanionDialogActivity;
import sg.vallavio.laylio.AdvertisingIdHelper;
import sg.vallavio.laylio.DownloadCompleteBroadcastReceiver;
import sg.vallavio.laylio.DownloadListActivity;
import sg.vallavio.laylio.DownloadSign;
import sg.vallavio.laylio.FilePlayerActivity;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.StreamPlayerActivity;
import sg.vallavio.laylio.ToolbarActivityWithSubscriptions;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.adswizz.AdswizzWindowSubscriber;
import sg.vallavio.laylio.common.chromecast.ChromeCastHelper;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.listdraghelper.ItemTouchHelperCallback;
import sg.vallavio.laylio.listdraghelper.OnStartDragListener;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Implements OnStartDragListener so the adapter can hand a view holder to onStartDrag, which
 * starts an ItemTouchHelper drag.
 */
public class PlayQueueListActivity extends ToolbarActivityWithSubscriptions implements OnStartDragListener {

    private RecyclerView recyclerView;

    /**
     * Queue stream observed on the main thread; every action below pairs its event with a value
     * from it, and it is replaced on each resume.
     */
    private Observable<PlayQueueWithId> currentPlayQueueWithIdObs;
    /**
     * True only while a podcast is the selected item and the player reports PLAYING.
     */
    private Observable<Boolean> isPlayingQueueObs;

    private PlayQueueAdapter adapter;

    private DownloadCompleteBroadcastReceiver receiver;
    private DownloadManagerOps downloadManagerOps;
    private AODStorage aodStorage;

    private QueueHelper queueHelper;
    private ChromeCastHelper chromecastHelper;

    /**
     * Each of these pairs an adapter or menu event with the current queue; all are built in
     * initObservables.
     */
    private Observable<Tuple2<RemovedPlayQueueContentListItem,PlayQueueWithId>> removeItemFromQueueObs;
    private Observable<Tuple2<MovedPlayQueueContentListItem,PlayQueueWithId>> movedItemReadyToStoreObs;
    private Observable<Tuple2<PlayQueueItem,PlayQueueWithId>> itemSelectedObs;
    private Observable<AdswizzCompanionDisplay> adswizzInfoObs;
    private Observable<Tuple2<Boolean, PlayQueueWithId>> clearPlayQueueObs;

    private AdvertisingIdHelper advertisingIdHelper;

    private RadioactiveServiceClient serviceClient;

    private RecyclerViewOnTouchListener recyclerViewOnTouchListener;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Emits true when the clear-all menu item is chosen; the clearing itself happens in the
     * onResume subscription.
     */
    private PublishSubject<Boolean> clearPlayQueueSubject;
    /**
     * Gets true on each ACTION_UP and false on any other touch action from the list, which gates
     * when a dragged move is stored.
     */
    private PublishSubject<Boolean> recyclerViewActionUpSubject;

    private CastContext castContext;

    /**
     * One worker thread, so download clicks are resolved and queued one at a time, in click order,
     * off the main thread.
     */
    private ExecutorService downloadExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_queue_list_activity_layout);

        // CastContext is the cast library's context; it is created here and passed to ChromeCastHelper on
        // every resume.
        castContext = CastContext.getSharedInstance(getApplicationContext());

        // Created once here, unlike the subjects in initObservables, because the touch listener
        // set below publishes to this same instance for the activity's whole life.
        recyclerViewActionUpSubject = PublishSubject.create();

        recyclerView = (RecyclerView) findViewById(R.id.play_queue_list);

        adapter = new PlayQueueAdapter(getApplicationContext());
        recyclerViewOnTouchListener = new RecyclerViewOnTouchListener();
        // The listener returns false, so scrolling and dragging on the list still receive every
        // event.
        recyclerView.setOnTouchListener(recyclerViewOnTouchListener);


        adapter = new PlayQueueAdapter(getApplicationContext());
        // Drag handles in the adapter call back into onStartDrag on this activity.
        adapter.setOnStartDragListener(this);

        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));

        recyclerView.setLayoutManager(new GridLayoutManager(
                getApplicationContext(),
                getResources().getInteger(R.integer.content_columns)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The adapter goes into the touch callback, so the gestures ItemTouchHelper handles reach
        // the same adapter whose event streams feed this screen.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        advertisingIdHelper = new AdvertisingIdHelper(getApplicationContext());

        serviceClient = RadioactiveServiceClient.getInstance();

        //prepare download complete broadcast receiver
        receiver = new DownloadCompleteBroadcastReceiver();
        // Registered here and unregistered in onDestroy; its completion events drive
        // refreshViewWhenDownloadComplete.
        registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //prepare DownloadManagerOps
        downloadManagerOps = new DownloadManagerOps(getApplicationContext());

        aodStorage = new AODStorage(getApplicationContext());

        downloadExecutor = Executors.newSingleThreadExecutor();
    }


    /**
     * Called first in onResume: QueueHelper, ChromeCastHelper and every subscription there read
     * the fields set here, so calling it later would leave them null on the first resume.
     */
    private void initObservables(){

        clearPlayQueueSubject = PublishSubject.create();

        // The queue loaded through the loader manager is combined with the advertising id stream;
        // observing on the main thread lets subscribers update the adapter directly.
        currentPlayQueueWithIdObs = ObservableOps.toPlayQueueWithId(
                new PlayQueueObservable(getString(R.string.contentprovider_authority)).create(getApplicationContext(), getSupportLoaderManager()),
                advertisingIdHelper.getAdIdObservable()
        ).observeOn(AndroidSchedulers.mainThread());

        Observable<Tuple2<MovedPlayQueueContentListItem,PlayQueueWithId>> movedToStoreObs =
                ObservableOps.mergeWithLatest(adapter.getPlayQueueContentListItemMovedObs(), currentPlayQueueWithIdObs);

        // combineLatest pairs the latest touch state with the latest move. A move is stored only
        // once a touch reports ACTION_UP; while the finger is down the pair maps to null and is
        // filtered out. This keeps each step of a drag from writing to the queue. A later
        // ACTION_UP pairs with the same move again, and distinctUntilChanged drops it, so each
        // move is stored once.
        movedItemReadyToStoreObs = Observable.combineLatest(recyclerViewActionUpSubject, movedToStoreObs,
                new Func2<Boolean, Tuple2<MovedPlayQueueContentListItem,PlayQueueWithId>, Tuple2<MovedPlayQueueContentListItem,PlayQueueWithId>>() {
                    @Override
                    public Tuple2<MovedPlayQueueContentListItem, PlayQueueWithId> call(Boolean toStore, Tuple2<MovedPlayQueueContentListItem, PlayQueueWithId> movedItemCurrentQueue) {
                        return toStore ? movedItemCurrentQueue : null;
                    }
                }
        ).filter(new NonNullFilter()).distinctUntilChanged();

        removeItemFromQueueObs =
                ObservableOps.mergeWithLatest(adapter.getPlayQueueContentListItemRemovedObs(), currentPlayQueueWithIdObs);

        itemSelectedObs =
                ObservableOps.mergeWithLatest(adapter.getOnItemSelectedObs(), currentPlayQueueWithIdObs);

        // Observed on the main thread because its subscriber is given this activity to show the
        // companion display.
        adswizzInfoObs = serviceClient.getAdswizzCompanionDisplayObs().observeOn(AndroidSchedulers.mainThread());

        // Each clear-all tap becomes a pair of true and the queue it should clear.
        clearPlayQueueObs = ObservableOps.mergeWithLatest(clearPlayQueueSubject, currentPlayQueueWithIdObs);
    }

    /**
     * Hides the station selector in the menu the parent built, then inflates the queue actions
     * into the toolbar's own menu rather than the menu passed in.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.findItem(R.id.btn_station_selector).setVisible(false);

        getMenuInflater().inflate(R.menu.play_queue_toolbar_menu, getToolbar().getMenu());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        // Clear all only signals the subject; manage downloads opens DownloadListActivity; any
        // other item goes to the parent, whose result is returned.
        switch (item.getItemId()) {
            case R.id.clear_all_menu_item:
                clearPlayQueueSubject.onNext(true);
                break;

            case R.id.manage_download_menu_item:
                startActivity(new Intent(this.getApplicationContext(), DownloadListActivity.class));
                break;

            default:
                handled =  super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Must run before the helpers below, which take currentPlayQueueWithIdObs.
        initObservables();

        queueHelper = new QueueHelper(getApplicationContext(), getString(R.string.contentprovider_authority), currentPlayQueueWithIdObs);
        // ChromeCastHelper takes the QueueHelper just built, so the two are created in this order
        // on every resume.
        chromecastHelper = new ChromeCastHelper(castContext, getSelectedItemHelper(), queueHelper,
                advertisingIdHelper.getAdIdObservable(), getString(R.string.contentprovider_authority), getContentResolver());

        // For example PODCAST with PLAYING gives true, while STATION with PLAYING, or PODCAST with
        // any other state, gives false; the adapter shows the result.
        isPlayingQueueObs =
                ObservableOps.mergeWithLatest(serviceClient.getPlayerStateObservable(),getSelectedItemHelper().getSelectedItemObservable())
                .map(new Func1<Tuple2<PlayerState, SelectedItem>, Boolean>() {
                    @Override
                    public Boolean call(Tuple2<PlayerState, SelectedItem> playerStateSelectedItemTuple2) {
                        return playerStateSelectedItemTuple2.getB().getPlaybackType() == PlaybackType.PODCAST &&
                                playerStateSelectedItemTuple2.getA() == PlayerState.PLAYING;
                    }
                }).observeOn(AndroidSchedulers.mainThread());

        addSubscriptions(currentPlayQueueWithIdObs
                                  .subscribe(new CrashlyticsLoggingSubscriber<PlayQueueWithId>() {
                                      @Override
                                      public void onNext(PlayQueueWithId playQueueWithId) {
                                          // Every new queue value rebuilds the adapter's list with
                                          // fresh download signs.
                                          setDataToAdapter(playQueueWithId);
                                      }
                                  })
        );

        // Selection is paired with the cast state, an Integer compared against the CastState
        // constants.
        addSubscriptions(
            ObservableOps.mergeWithLatest(itemSelectedObs, chromecastHelper.getCastStateObservable())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<PlayQueueItem,PlayQueueWithId>, Integer>>() {
                @Override
                public void onNext(Tuple2<Tuple2<PlayQueueItem,PlayQueueWithId>, Integer> itemPlayQueue) {

                    final Integer castState = itemPlayQueue.getB();

                    final PlayQueueItem itemToPlay = itemPlayQueue.getA().getA();
                    final PlayQueueWithId playQueueWithId = itemPlayQueue.getA().getB();
                    // The queue returned here is used only by the cast branch; local playback has
                    // the service read the queue through the content resolver instead.
                    PlayQueue newPlayQueue = queueHelper.playItemInQueue(
                                        playQueueWithId.getPlayQueue(),itemToPlay.getId());

                    if(castState == CastState.CONNECTED ||castState == CastState.CONNECTING){
                        chromecastHelper.play(newPlayQueue);

                        // Recording the item as a podcast with its id and URL feeds the playback
                        // type that isPlayingQueueObs and toolbarBackPressed read.
                        getSelectedItemHelper().setPlaybackType(PlaybackType.PODCAST);
                        getSelectedItemHelper().setPlayingPlayQueueItemIdAndURL(itemToPlay.getId(),itemToPlay.getPlaylistItem().getUrl());
                    }
                    else {
                        //play the queue on this device
                        serviceClient.startPlayQueue(
                                getContentResolver(),
                                getString(R.string.product_id),
                                getString(R.string.contentprovider_authority));
                    }
                }
            })
        );

        // Only moves released with ACTION_UP arrive here; the stored queue is always updated, and
        // the cast queue only when connected or connecting.
        addSubscriptions(
                ObservableOps.mergeWithLatest(movedItemReadyToStoreObs, chromecastHelper.getCastStateObservable())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<MovedPlayQueueContentListItem, PlayQueueWithId>, Integer>>() {
                        @Override
                        public void onNext(Tuple2<Tuple2<MovedPlayQueueContentListItem, PlayQueueWithId>, Integer> movedItemPlayQueueTuple) {
                            MovedPlayQueueContentListItem movedPlayQueueItem = movedItemPlayQueueTuple.getA().getA();
                            PlayQueueWithId playQueueWithId = movedItemPlayQueueTuple.getA().getB();

                            queueHelper.moveToPosition(
                                    playQueueWithId.getPlayQueue(), movedPlayQueueItem.getPlayQueueContentListItem().getPlayQueueItem(), movedPlayQueueItem.getNewPosition());

                            Integer castState = movedItemPlayQueueTuple.getB();
                            if(castState == CastState.CONNECTING ||castState == CastState.CONNECTED){
                                chromecastHelper.changeItemToPosition(
                                    movedPlayQueueItem.getPlayQueueContentListItem().getPlayQueueItem(),movedPlayQueueItem.getNewPosition()
                                );
                            }
                        }
                    })
        );

        addSubscriptions(
                ObservableOps.mergeWithLatest(removeItemFromQueueObs, chromecastHelper.getCastStateObservable())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<RemovedPlayQueueContentListItem,PlayQueueWithId>, Integer>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<RemovedPlayQueueContentListItem,PlayQueueWithId>, Integer> removedPlayQueueItem) {
                        RemovedPlayQueueContentListItem removedPlayQueueContentListItem = removedPlayQueueItem.getA().getA();
                        PlayQueueWithId updatedPlayQueue = removedPlayQueueItem.getA().getB();

                        // The stored queue loses the item first, whatever the cast state.
                        queueHelper.removeFromQueue(
                                updatedPlayQueue.getPlayQueue(), removedPlayQueueContentListItem.getRemovedPlayQueueContentListItem().getPlayQueueItem());
                        // When the queue value paired with this removal reports a single item, the
                        // playing id and URL are reset to an empty string and null.
                        if(updatedPlayQueue.getPlayQueue().size() == 1){
                            getSelectedItemHelper().setPlayingPlayQueueItemIdAndURL("",null);
                        }

                        Integer castState = removedPlayQueueItem.getB();
                        if( castState == CastState.CONNECTING ||castState == CastState.CONNECTED){
                            chromecastHelper.removeItemFromQueue(removedPlayQueueContentListItem.getRemovedPlayQueueContentListItem().getPlayQueueItem());
                        }
                    }
                })
        );

        // Lets the adapter mark whether the queue is the thing now playing.
        addSubscriptions(isPlayingQueueObs
                            .subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
                                @Override
                                public void onNext(Boolean playerIsPlaying) {
                                    adapter.updatePlayerPlayingState(playerIsPlaying);
                                }
                            }));

        subscribeToAdswizz();

        downloadPlayQueueItem();

        refreshViewWhenDownloadComplete();

        // Acts only when the flag is true, which is the only value the menu sends; the stored
        // queue and the playing item are cleared before the cast queue.
        addSubscriptions(
                ObservableOps.mergeWithLatest(clearPlayQueueObs, chromecastHelper.getCastStateObservable())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<Boolean, PlayQueueWithId>, Integer>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<Boolean, PlayQueueWithId>, Integer> result) {
                        Integer castState = result.getB();

                        Tuple2<Boolean, PlayQueueWithId> clearResult = result.getA();
                        if(clearResult.getA()){
                            PlayQueueWithId playQueueWithId = clearResult.getB();

                            queueHelper.clearQueue(playQueueWithId.getPlayQueue());
                            getSelectedItemHelper().setPlayingPlayQueueItemIdAndURL("",null);

                            if(castState == CastState.CONNECTED || castState == CastState.CONNECTING){
                                //clear the queue on the cast device
                                chromecastHelper.clearPlayQueue();
                            }
                        }
                    }
                })
        );

    }

    /**
     * distinct drops any display equal to one this subscription already passed on, so the same
     * companion is not shown twice while resumed.
     */
    private void subscribeToAdswizz(){
        addSubscriptions(adswizzInfoObs.distinct()
                                .subscribe(new AdswizzWindowSubscriber(this,AdswizzCompanionDialogActivity.class))
        );
    }

    /**
     * Back uses the same player-screen choice as the toolbar's back button instead of just
     * finishing.
     */
    @Override
    public void onBackPressed() {
        toolbarBackPressed();
    }

    /**
     * Each tap on an item's download button runs on downloadExecutor: the URL is resolved to its
     * final address, the download is queued, then companion metadata is stored, all under the
     * item's UUID.
     */
    private void downloadPlayQueueItem() {
        addSubscriptions(adapter.getDownloadButtonClickObs().subscribe(new CrashlyticsLoggingSubscriber<PlayQueueItem>() {
            @Override
            public void onNext(PlayQueueItem item) {
                final PlaylistItem playlistItem = item.getPlaylistItem();
                final AdswizzConfiguration adswizzConfiguration = item.getAdswizzConfiguration();

                downloadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(playlistItem.getUrlString());
                        // With Adswizz parameters the file URI is prepared from them; without a
                        // configuration or its params the playlist URL is used as is.
                        Uri fileUri  = (adswizzConfiguration!=null && adswizzConfiguration.getParams()!= null) ? adswizzConfiguration.getParams().prepareAodFileUri(uri) : uri;
                        //get AOD metadata
                        AODProcessor aodProcessor = new AODProcessor();
                        // The redirect and companion metadata are fetched off the main thread, one click
                        // at a time; the download starts even if the screen is left meanwhile.
                        final Uri finalUri = aodProcessor.getAODRedirect(fileUri);
                        AODMetadata metadata = aodProcessor.fetchCompanionMetadata(finalUri);

                        //start downloading, keyed by urlStringUUID
                        downloadManagerOps.downloadPlaylistItem(finalUri,playlistItem.getUrlStringUUID());

                        // Metadata is stored after the download is queued, so a storage failure is
                        // printed and the download still goes on.
                        try {
                            //store metadata
                            aodStorage.storeAODMetadata(metadata, playlistItem.getUrlStringUUID());
                        } catch (AodStorageException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }));
    }

    /**
     * The completed URI is ignored; each completion re-renders the latest queue so its download
     * signs refresh.
     */
    private void refreshViewWhenDownloadComplete(){
        addSubscriptions(
                ObservableOps.mergeWithLatest(receiver.getDownloadCompleteUriObservable(), currentPlayQueueWithIdObs)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, PlayQueueWithId>>() {
            @Override
            public void onNext(Tuple2<String, PlayQueueWithId> completedUriWithQueue) {
                setDataToAdapter(completedUriWithQueue.getB());
            }
        }));
    }

    /**
     * Builds one list entry per queue item with a download sign from its status, then hands queue
     * and list to the adapter; a queue whose items are null leaves the adapter unchanged.
     */
    private void setDataToAdapter(PlayQueueWithId playQueueWithId){
        List<PlayQueueContentListItem> playQueueContent = new ArrayList<>();
        PlayQueue playQueue = playQueueWithId.getPlayQueue();

        if(playQueue.getQueueItems() != null) {
            for (PlayQueueItem item : playQueue.getQueueItems()) {
                PlaylistItem playlistItem = item.getPlaylistItem();

                // Looked up by the same UUID the download was started with in
                // downloadPlayQueueItem.
                DownloadStatus status = downloadManagerOps.getDownloadStatusByUUID(playlistItem.getUrlStringUUID());

                // SUCCESS shows as downloaded, NO_RECORD or FAILED as not downloaded, and any
                // other status as in progress.
                if (status == DownloadStatus.SUCCESS) {
                    playQueueContent.add(new PlayQueueContentListItem(item, DownloadSign.DOWNLOADED));
                } else if (status == DownloadStatus.NO_RECORD || status == DownloadStatus.FAILED) {
                    playQueueContent.add(new PlayQueueContentListItem(item, DownloadSign.NOT_DOWNLOAD));
                } else {
                    playQueueContent.add(new PlayQueueContentListItem(item, DownloadSign.IN_PROGRESS));
                }
            }

            adapter.setData(playQueue, playQueueContent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //may leak receiver if not unregister it
        unregisterReceiver(receiver);
        // Downloads already asked for still start; the thread ends after them.
        downloadExecutor.shutdown();
    }

    /**
     * Picks the player to return to: PODCAST opens FilePlayerActivity, STATION opens
     * StreamPlayerActivity, and any other type opens the file player when the station list is
     * empty, else the stream player.
     */
    @Override
    protected void toolbarBackPressed() {

        addSubscriptions(
                //get previous playing activity from selected item type
                getSelectedItemWithStationObs().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>() {
                            @Override
                            public void onNext(Tuple2<SelectedItem, List<Station>> result) {
                                SelectedItem selectedItem = result.getA();
                                if(selectedItem.getPlaybackType() == PlaybackType.PODCAST){
                                    startFilePlayerActivity();
                                }
                                else if(selectedItem.getPlaybackType() == PlaybackType.STATION){
                                    startStreamPlayerActivity();
                                }
                                else{
                                    List<Station> stationList = result.getB();

                                    if(stationList.isEmpty()){
                                        startFilePlayerActivity();
                                    }
                                    else{
                                        startStreamPlayerActivity();
                                    }
                                }
                            }

                            private void startFilePlayerActivity(){
                                Intent intent = new Intent(getApplicationContext(), FilePlayerActivity.class);
                                // NEW_TASK with CLEAR_TASK makes the player the only activity in a
                                // fresh task, so back from it does not return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(intent);
                            }

                            private void startStreamPlayerActivity(){
                                Intent intent = new Intent(getApplicationContext(), StreamPlayerActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(intent);
                            }
        }));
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
        return R.id.play_queue_list_title;
    }

    /**
     * Called by the adapter's drag handle; hands the holder to ItemTouchHelper to start the drag.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Publishes the touch state to recyclerViewActionUpSubject without consuming the event.
     */
    private class RecyclerViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The masked action drops the pointer index, so ACTION_UP compares correctly even with
            // several fingers; DOWN, MOVE and CANCEL all publish false.
            int action = MotionEventCompat.getActionMasked(event);

            //pub event to be process elsewhere
            if(action == MotionEvent.ACTION_UP){
                recyclerViewActionUpSubject.onNext(true);
            }
            else{
                recyclerViewActionUpSubject.onNext(false);
            }

            return false;
        }

    }
}
