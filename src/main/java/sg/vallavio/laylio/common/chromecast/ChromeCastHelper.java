/*
 * Bridges the app's local play queue and single-stream playback to a Cast receiver, and exposes
 * cast state and receiver player state as Rx streams. Public calls push requests into
 * PublishSubjects, and subscriptions made in the constructor pair each request with the latest
 * play queue and apply it to the RemoteMediaClient on the main thread. The shared
 * remoteMediaClient field is set when a session connects, either through ChromecastStateListener
 * or the constructor's already-connected check, and is cleared on disconnect. The add, move,
 * remove and clear paths check hasQueueItemInfo before touching the receiver. Receiver status
 * updates flow back through RemoteClientListener to move the local queue head to the item the
 * receiver is playing, and a one-second poll republishes the receiver's player state.
 */
package sg.vallavio.laylio.common.chromecast;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.audio.StreamAuthentication;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.SelectedItemHelper;

public class ChromeCastHelper {
    /**
     * Metadata key under which each cast item stores its local play-queue item id. Receiver items
     * are matched back to local items through it, and items without it are not treated as queue
     * items.
     */
    public static final String KEY_CAST_PLAY_QUEUE_ITEM_ID = "cast.play.queue.item.id";
    /**
     * Pushed on the remote media client state stream in place of a player state when the session
     * drops.
     */
    public static final int REMOTECLIENTSTATE_DISCONNECTED = -999;
    /**
     * Marker that splits a stream URL into its raw part and the appended auth token; see
     * extractRawStreamFromAuthenticatedStream.
     */
    public static final String AUTHTOKEN = "authtoken=";

    private BehaviorSubject<Integer> castStateSubject;
    private BehaviorSubject<Integer> remoteMediaClientStateSubject;

    private RemoteClientListener remoteClientListener;

    private CastContext castContext;
    private SessionManager sessionManager;

    private ChromecastStateListener chromecastStateListener;
    /**
     * Set on connect and nulled on disconnect. Every use checks it for null first, either directly
     * or through hasQueueItemInfo.
     */
    private RemoteMediaClient remoteMediaClient;
    private SelectedItemHelper selectedItemHelper;
    private QueueHelper playQueueHelper;

    /**
     * These five subjects are created only when both helpers are passed to the constructor. The
     * public methods that push into them therefore need a helper built that way.
     */
    private PublishSubject<PlayQueue> sendPlayQueueToChromecastObs;
    private PublishSubject<Tuple2<PlayQueueItem, Integer>> itemMovedObs;
    private PublishSubject<PlayQueueItem> itemRemovedObs;
    private PublishSubject<PlayQueueItem> addItemToEndOfQueueObs;
    private PublishSubject<PlayQueueItem> addItemToNextObs;

    /**
     * Holds the latest one-second player-state poll so that stop() can end it.
     */
    private Subscription remoteClientStateSubscription;
    /**
     * Built in the constructor but subscribed only once a session connects, so head syncing starts
     * with a session.
     */
    private Observable<Tuple2<Boolean, PlayQueueWithId>> updatePlayQueueHeadObs;

    public ChromeCastHelper(Context context) {
        // Builds a helper without play-queue syncing. With null helpers the queue subjects are
        // never created, which leaves cast state, player state and direct stream playback.
        this(CastContext.getSharedInstance(context), null, null, null, "", null);
    }

    public ChromeCastHelper(CastContext castContext,
                            SelectedItemHelper selectedItemHelper,
                            QueueHelper queueHelper,
                            Observable<String> selectedItemObs,
                            String playQueueKey,
                            ContentResolver contentResolver) {

        this.castContext = castContext;
        // With a null CastContext there is no session manager and no cast state listener, so the
        // helper never connects.
        if (castContext != null) {
            this.sessionManager = castContext.getSessionManager();
        }

        // Seeded with -1 so that a subscriber gets a value at once, before any real cast state
        // arrives.
        castStateSubject = BehaviorSubject.create(-1);
        // Has no seed value: subscribers wait for the first poll tick or a disconnect.
        remoteMediaClientStateSubject = BehaviorSubject.create();

        // Listeners
        addCastStateListener();
        // Must exist before the head-sync stream below reads its status observable.
        remoteClientListener = new RemoteClientListener();

        // Play Queue Updates
        if (selectedItemHelper != null && queueHelper != null) {
            this.selectedItemHelper = selectedItemHelper;
            this.playQueueHelper = queueHelper;

            // combine the play queue with the selected item id
            PlayQueueObservable playQueueObservable = new PlayQueueObservable(playQueueKey);
            Observable<Map<String, PlayQueue>> playQueueObs = playQueueObservable.create(contentResolver, new Handler());
            // Joins each stored play queue with the selected item id. The result is null-checked
            // below before any queue subscription is made.
            Observable<PlayQueueWithId> playQueueWithSelectedItemObs = ObservableOps.toPlayQueueWithId(
                    playQueueObs, selectedItemObs
            );

            sendPlayQueueToChromecastObs = PublishSubject.create();
            itemMovedObs = PublishSubject.create();
            itemRemovedObs = PublishSubject.create();
            addItemToEndOfQueueObs = PublishSubject.create();
            addItemToNextObs = PublishSubject.create();

            if (playQueueWithSelectedItemObs != null) {
                // Pairs each receiver status flag from RemoteClientListener with the play queue,
                // giving the Tuple2<Boolean, PlayQueueWithId> that subscribeToUpdatePlayQueueObs
                // consumes.
                updatePlayQueueHeadObs = ObservableOps.mergeWithLatest(
                        remoteClientListener
                                .getRemoteStatusUpdatedObs()
                                .observeOn(AndroidSchedulers.mainThread()),
                        playQueueWithSelectedItemObs
                                .observeOn(AndroidSchedulers.mainThread()));

                // Each subscriber reads remoteMediaClient only when a request arrives, so a
                // request made with no session has no effect because of its null checks.
                subscribeToCastPlayQueueObs();
                subscribeToItemMovedObs(playQueueWithSelectedItemObs);
                subscribeToItemRemovedObs(playQueueWithSelectedItemObs);
                subscribeToItemAddToEndObs(playQueueWithSelectedItemObs);
                subscribeToItemAddNext(playQueueWithSelectedItemObs);
            }
        }
        // This must run after castStateSubject, the remote client listener and the head-sync
        // stream exist, because it may emit 4 and connect them straight away when a session was
        // already open before this helper was built.
        checkCastStateAlreadyConnected();
    }

    /**
     * Inserts the item right after the receiver's current item. It finds the current item's index
     * in the receiver queue and inserts before the item that follows it, or appends when the
     * current item is last. For receiver ids [7, 8, 9] with 8 current, i is 1, index 2 holds 9,
     * and the new item goes before 9. With 9 current, index 3 reaches the count of 3, so the item
     * is appended.
     */
    private void subscribeToItemAddNext(Observable<PlayQueueWithId> playQueueWithSelectedItemObs) {
        Observable<Tuple2<PlayQueueItem, PlayQueueWithId>> addItemNextTuple = ObservableOps.mergeWithLatest(
                addItemToNextObs.distinctUntilChanged(),
                playQueueWithSelectedItemObs.observeOn(AndroidSchedulers.mainThread()));

        addItemNextTuple.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayQueueItem, PlayQueueWithId>>() {
            @Override
            public void onNext(Tuple2<PlayQueueItem, PlayQueueWithId> pair) {
                // Only the item half of the pair is read; the receiver's own queue, not the local
                // one, decides the position.
                if (hasQueueItemInfo(remoteMediaClient)) {
                    PlayQueueItem playQueueItem = pair.getA();
                    MediaQueueItem currentMediaQueueItem = remoteMediaClient.getCurrentItem();

                    for (int i = 0; i < remoteMediaClient.getMediaStatus().getQueueItems().size(); i++) {
                        // Compares receiver item ids, not play-queue ids, to locate the current
                        // item's index.
                        if (currentMediaQueueItem.getItemId() == remoteMediaClient.getMediaStatus().getQueueItem(i).getItemId()) {
                            int nextItemIndex = i + 1;

                            if (nextItemIndex >= remoteMediaClient.getMediaStatus().getQueueItemCount()) {
                                remoteMediaClient.queueAppendItem(createMediaQueueItem(playQueueItem), null);
                            } else {
                                MediaQueueItem nextItem = remoteMediaClient.getMediaStatus().getQueueItem(nextItemIndex);
                                MediaQueueItem[] queueItems = {createMediaQueueItem(playQueueItem)};
                                remoteMediaClient.queueInsertItems(queueItems, nextItem.getItemId(), null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends unless the receiver's last item already carries this item's play-queue id, so a
     * repeated request does not add a duplicate at the end.
     */
    private void subscribeToItemAddToEndObs(Observable<PlayQueueWithId> playQueueWithSelectedItemObs) {
        Observable<Tuple2<PlayQueueItem, PlayQueueWithId>> addItemEndTuple = ObservableOps.mergeWithLatest(
                addItemToEndOfQueueObs.distinctUntilChanged(),
                playQueueWithSelectedItemObs.observeOn(AndroidSchedulers.mainThread()));

        addItemEndTuple.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayQueueItem, PlayQueueWithId>>() {
            @Override
            public void onNext(Tuple2<PlayQueueItem, PlayQueueWithId> pair) {
                if (hasQueueItemInfo(remoteMediaClient)) {
                    PlayQueueItem newPlayQueueItem = pair.getA();
                    // Holds the queue size, not an index: the last item is at size - 1, for
                    // example get(2) for three items.
                    int lastItemIndex = remoteMediaClient.getMediaStatus().getQueueItems().size();
                    MediaQueueItem lastItemInPlayQueue = remoteMediaClient.getMediaStatus().getQueueItems().get(lastItemIndex - 1);
                    if (!lastItemInPlayQueue.getMedia().getMetadata().getString(ChromeCastHelper.KEY_CAST_PLAY_QUEUE_ITEM_ID).equals(newPlayQueueItem.getId())) {
                        remoteMediaClient.queueAppendItem(createMediaQueueItem(newPlayQueueItem), null);
                    }
                }
            }
        });
    }

    /**
     * Removes every receiver item whose stored play-queue id matches. There is no
     * distinctUntilChanged here, so each request is applied even when it repeats.
     */
    private void subscribeToItemRemovedObs(Observable<PlayQueueWithId> playQueueWithSelectedItemObs) {
        Observable<Tuple2<PlayQueueItem, PlayQueueWithId>> removeItemTuple = ObservableOps.mergeWithLatest(itemRemovedObs, playQueueWithSelectedItemObs.observeOn(AndroidSchedulers.mainThread()));
        removeItemTuple.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayQueueItem, PlayQueueWithId>>() {
            @Override
            public void onNext(Tuple2<PlayQueueItem, PlayQueueWithId> pair) {
                if (hasQueueItemInfo(remoteMediaClient)) {
                    PlayQueueItem playQueueItem = pair.getA();
                    for (MediaQueueItem item : remoteMediaClient.getMediaStatus().getQueueItems()) {
                        if (item.getMedia().getMetadata().getString(ChromeCastHelper.KEY_CAST_PLAY_QUEUE_ITEM_ID).equals(playQueueItem.getId())) {
                            remoteMediaClient.queueRemoveItem(item.getItemId(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves the receiver item carrying the given play-queue id to the requested index. An
     * identical consecutive request is dropped by distinctUntilChanged.
     */
    private void subscribeToItemMovedObs(Observable<PlayQueueWithId> playQueueWithSelectedItemObs) {
        Observable<Tuple2<Tuple2<PlayQueueItem, Integer>, PlayQueueWithId>> moveItemTuple = ObservableOps.mergeWithLatest(itemMovedObs.distinctUntilChanged(), playQueueWithSelectedItemObs.observeOn(AndroidSchedulers.mainThread()));
        moveItemTuple.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<PlayQueueItem, Integer>, PlayQueueWithId>>() {
            @Override
            public void onNext(Tuple2<Tuple2<PlayQueueItem, Integer>, PlayQueueWithId> pair) {
                if (hasQueueItemInfo(remoteMediaClient)) {
                    PlayQueueItem playQueueItem = pair.getA().getA();
                    // Passed straight to the receiver as the new index within its own queue.
                    int position = pair.getA().getB();

                    for (MediaQueueItem item : remoteMediaClient.getMediaStatus().getQueueItems()) {
                        if (item.getMedia().getMetadata().getString(ChromeCastHelper.KEY_CAST_PLAY_QUEUE_ITEM_ID).equals(playQueueItem.getId())) {
                            remoteMediaClient.queueMoveItemToNewIndex(item.getItemId(), position, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the whole play queue onto the receiver, starting at the local current item. It loads
     * only when the receiver plays a different item or its player is idle; when the receiver
     * already plays the same item, resending the queue leaves playback alone.
     */
    private void subscribeToCastPlayQueueObs() {
        sendPlayQueueToChromecastObs
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<PlayQueue>() {
                    @Override
                    public void onNext(PlayQueue playQueue) {
                        if (playQueue != null && remoteMediaClient != null) {
                            // Stays empty unless the receiver has a current item with media.
                            String currentPlayingItemId = "";

                            if (remoteMediaClient.getCurrentItem() != null && remoteMediaClient.getCurrentItem().getMedia() != null) {
                                currentPlayingItemId = remoteMediaClient.getCurrentItem().getMedia().getMetadata().getString(ChromeCastHelper.KEY_CAST_PLAY_QUEUE_ITEM_ID);
                            }

                            // Built in local order, so the local index computed below is also the
                            // start index on the receiver.
                            MediaQueueItem[] mediaQueueItems = convertPlayQueueToMediaQueueItem(playQueue).toArray(new MediaQueueItem[0]);
                            // Nothing is sent when the play queue has no current item.
                            if (playQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
                                // For example, local items [a, b, c] with b playing give index 1,
                                // and the receiver starts at b.
                                int currentQueueItemPosition = playQueue.getQueueItems().indexOf(playQueue.getCurrentPlayingPlayQueueItem().get());
                                if (!playQueue.getCurrentPlayingItemId().equals(currentPlayingItemId)) {
                                    remoteMediaClient.queueLoad(mediaQueueItems, currentQueueItemPosition, 0, null);
                                } else if (remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                                    remoteMediaClient.queueLoad(mediaQueueItems, currentQueueItemPosition, 0, null);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Moves the local play-queue head to the item the receiver is playing, so the phone follows
     * when the receiver advances on its own. It acts only when the flag is true, the local queue
     * has a current item, the two ids differ, and the receiver's item exists locally. Otherwise it
     * logs or does nothing.
     */
    private void subscribeToUpdatePlayQueueObs() {
        if (updatePlayQueueHeadObs != null) {
            updatePlayQueueHeadObs
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, PlayQueueWithId>>() {
                        @Override
                        public void onNext(Tuple2<Boolean, PlayQueueWithId> result) {
                            boolean updateHead = result.getA();

                            if (updateHead && hasQueueItemInfo(remoteMediaClient)) {
                                // Each step of this chain was null-checked by hasQueueItemInfo
                                // just above.
                                String currentChromecastPlayingItemId = remoteMediaClient.getCurrentItem().getMedia().getMetadata().getString(KEY_CAST_PLAY_QUEUE_ITEM_ID);
                                if (result.getB().getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
                                    if (!result.getB().getPlayQueue().getCurrentPlayingItemId().equals(currentChromecastPlayingItemId)) {
                                        if (result.getB().getPlayQueue().getItemById(currentChromecastPlayingItemId).isSuccessful()) {
                                            PlayQueueItem playQueueItemToUpdate = result.getB().getPlayQueue().getItemById(currentChromecastPlayingItemId).get();
                                            updatePlayQueueHead(result.getB().getPlayQueue(), playQueueItemToUpdate);
                                        } else {
                                            Log.e("XXX", "Unable to find item with id " + currentChromecastPlayingItemId + " in current Play Queue");
                                        }
                                    }
                                } else {
                                    Log.e("XXX", "Can't get current playing Play Queue Item");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Both helpers are optional: the selected-item record gets the item's id and stream URL, and
     * the queue helper is told to play that item in the given queue.
     */
    private void updatePlayQueueHead(PlayQueue playQueue, PlayQueueItem playQueueItemToUpdate) {
        if (selectedItemHelper != null) {
            selectedItemHelper.setPlayingPlayQueueItemIdAndURL(playQueueItemToUpdate.getId(), playQueueItemToUpdate.getPlaylistItem().getUrl());
        }

        if (playQueueHelper != null) {
            playQueueHelper.playItemInQueue(playQueue, playQueueItemToUpdate.getId());
        }
    }

    /**
     * Registered from the constructor, so every state change after construction reaches
     * ChromecastStateListener.
     */
    private void addCastStateListener() {
        if (castContext != null) {
            chromecastStateListener = new ChromecastStateListener();
            castContext.addCastStateListener(chromecastStateListener);
        }
    }

    /**
     * A session that already exists is treated as connected (state 4), and is joined as on a
     * connect: the RemoteClientListener is attached and the head-sync stream subscribed.
     */
    private void checkCastStateAlreadyConnected() {
        if (sessionManager != null && sessionManager.getCurrentCastSession() != null) {
            castStateSubject.onNext(CastState.CONNECTED);
            remoteMediaClient = sessionManager.getCurrentCastSession().getRemoteMediaClient();
            addRemoteMediaClientListener(remoteMediaClient);
            subscribeToUpdatePlayQueueObs();
            // Starts the one-second player-state poll, as a fresh connect does.
            emitRemoteMediaClientState();
        }
    }

    /**
     * Returns the subject itself, so a new subscriber gets the latest cast state at once, or -1
     * before any has arrived.
     */
    public Observable<Integer> getCastStateObservable() {
        return castStateSubject;
    }

    /**
     * Emits the receiver player state once a second while a poll runs, and
     * REMOTECLIENTSTATE_DISCONNECTED when the session drops.
     */
    public Observable<Integer> getRemoteMediaClientStateObservable() {
        return remoteMediaClientStateSubject;
    }

    /**
     * Converts every local item the same way createMediaQueueItem does, keeping list order so that
     * local indexes match receiver indexes after queueLoad. Art is attached only when the image
     * URL is non-null and non-empty.
     */
    private List<MediaQueueItem> convertPlayQueueToMediaQueueItem(PlayQueue playQueue) {
        List<MediaQueueItem> mediaQueueItems = new ArrayList<>();
        for (PlayQueueItem playQueueItem : playQueue.getQueueItems()) {
            MediaInfo mediaInfo;
            if (playQueueItem.getPlaylistItem().getImageUrlString() != null && !playQueueItem.getPlaylistItem().getImageUrlString().isEmpty()) {
                mediaInfo = buildMediaInfo(playQueueItem.getPlaylistItem().getTitle(),
                        playQueueItem.getPlaylistItem().getLinkString(),
                        Uri.parse(playQueueItem.getPlaylistItem().getImageUrlString()),
                        playQueueItem.getPlaylistItem().getUrlString(),
                        playQueueItem.getId());
            } else {
                mediaInfo = buildMediaInfo(playQueueItem.getPlaylistItem().getTitle(),
                        playQueueItem.getPlaylistItem().getLinkString(),
                        null,
                        playQueueItem.getPlaylistItem().getUrlString(),
                        playQueueItem.getId());
            }

            mediaQueueItems.add(new MediaQueueItem.Builder(mediaInfo).build());
        }

        return mediaQueueItems;
    }

    /**
     * Builds one receiver item carrying the local item id under KEY_CAST_PLAY_QUEUE_ITEM_ID, which
     * later lets the remove, move and head-sync paths find it.
     */
    private MediaQueueItem createMediaQueueItem(PlayQueueItem playQueueItem) {
        MediaInfo mediaInfo;
        if (playQueueItem.getPlaylistItem().getImageUrlString() != null && !playQueueItem.getPlaylistItem().getImageUrlString().isEmpty()) {
            mediaInfo = buildMediaInfo(playQueueItem.getPlaylistItem().getTitle(),
                    playQueueItem.getPlaylistItem().getLinkString(),
                    Uri.parse(playQueueItem.getPlaylistItem().getImageUrlString()),
                    playQueueItem.getPlaylistItem().getUrlString(),
                    playQueueItem.getId());
        } else {
            mediaInfo = buildMediaInfo(playQueueItem.getPlaylistItem().getTitle(),
                    playQueueItem.getPlaylistItem().getLinkString(),
                    null,
                    playQueueItem.getPlaylistItem().getUrlString(),
                    playQueueItem.getId());
        }

        return new MediaQueueItem.Builder(mediaInfo).build();
    }

    public void play(PlayQueue playQueue) {
        // Only queues the request. The load runs on the main thread in subscribeToCastPlayQueueObs
        // and is skipped when there is no session.
        sendPlayQueueToChromecastObs.onNext(playQueue);
    }

    /**
     * Does nothing when no session is open; pause() behaves the same way.
     */
    public void resume() {
        if (remoteMediaClient != null) {
            remoteMediaClient.play();
        }
    }

    public void play(Station station) {
        // Appends an auth token to the stream URI. The private play() strips the token again when
        // comparing streams, so a fresh token for the same stream does not force a reload.
        Uri streamUrlWithAuth = new StreamAuthentication("YOUR_API_USERNAME", "YOUR_API_SECRET")
                .appendTokenForStreamUri(station.getStream().getUri());

        // Art comes from the station logos through getChromecastAlbumartUri and may be null.
        play(station.getName(), station.getDescription(), getChromecastAlbumartUri(station.getLogos()), streamUrlWithAuth.toString());
    }

    /**
     * Built with no play-queue id, so the receiver item lacks KEY_CAST_PLAY_QUEUE_ITEM_ID. While
     * it plays, hasQueueItemInfo is false, which blocks queue edits and head syncing.
     */
    public void play(PlaylistItem item) {
        play(item.getTitle(), item.getLinkString(),
                item.getImageUrlString() != null && !item.getImageUrlString().isEmpty() ? Uri.parse(item.getImageUrlString()) : null,
                item.getUrlString());
    }

    /**
     * Chooses between loading and resuming. It loads when there is no current media or when the
     * raw stream differs; it reloads the same raw stream when the player is idle or unknown;
     * otherwise it resumes. Without a session it does nothing.
     */
    private void play(String title, String subtitle, Uri albumArtUri, String streamUrl) {
        String rawStreamUrlToPlay = extractRawStreamFromAuthenticatedStream(streamUrl);

        if (remoteMediaClient != null) {
            int remoteMediaClientState = remoteMediaClient.getPlayerState();
            if (remoteMediaClient.getMediaInfo() != null) {
                String rawStreamUrlOfCurrentItem = extractRawStreamFromAuthenticatedStream(remoteMediaClient.getMediaInfo().getContentId());

                if (!rawStreamUrlToPlay.equals(rawStreamUrlOfCurrentItem)) {
                    remoteMediaClient.load(buildMediaInfo(title, subtitle, albumArtUri, streamUrl));
                } else if (rawStreamUrlToPlay.equals(rawStreamUrlOfCurrentItem) && remoteMediaClientState == MediaStatus.PLAYER_STATE_IDLE || remoteMediaClientState == MediaStatus.PLAYER_STATE_UNKNOWN) {
                    remoteMediaClient.load(buildMediaInfo(title, subtitle, albumArtUri, streamUrl));
                } else {
                    remoteMediaClient.play();
                }
            } else {
                remoteMediaClient.load(buildMediaInfo(title, subtitle, albumArtUri, streamUrl));
            }
        }
    }

    /**
     * Cuts a stream URL just before the auth token and drops the separator character in front of
     * it, so "s/live?authtoken=x" gives "s/live". A URL without the marker is returned unchanged.
     */
    private String extractRawStreamFromAuthenticatedStream(String stream) {
        String rawStream;
        if (stream.contains(AUTHTOKEN)) {
            int beginIndexOfEndTerminatorForStreamUri = stream.indexOf(AUTHTOKEN) - 1;
            rawStream = stream.substring(0, beginIndexOfEndTerminatorForStreamUri);
        } else {
            rawStream = stream;
        }

        return rawStream;
    }

    public void pause() {
        if (remoteMediaClient != null) {
            remoteMediaClient.pause();
        }
    }

    /**
     * Ends the current poll, stops the receiver, and blocks the calling thread for 500 ms. It then
     * starts a new poll, so the next emitted state can reflect the stopped player.
     */
    public void stop() {
        if (remoteClientStateSubscription != null) {
            remoteClientStateSubscription.unsubscribe();
        }

        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }

        // wait briefly before emitting the remote media client state again
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The new poll keeps running afterwards but emits nothing while there is no session.
        emitRemoteMediaClientState();
    }

    /**
     * Handled by subscribeToItemAddNext, so it needs a helper built with both queue helpers.
     */
    public void addToNextItemInQueue(PlayQueueItem newNextPlayQueueItem) {
        addItemToNextObs.onNext(newNextPlayQueueItem);
    }

    public void addItemToEndOfQueue(PlayQueueItem newLastPlayQueueItem) {
        addItemToEndOfQueueObs.onNext(newLastPlayQueueItem);
    }

    /**
     * Converts the list in order and inserts all items in one request, bypassing the subject and
     * the duplicate check used for single items. Nothing is sent unless the receiver is playing a
     * queue item.
     */
    public void addItemToEndOfQueue(List<PlayQueueItem> newLastPlayQueueItemList) {
        if (hasQueueItemInfo(remoteMediaClient)) {
            MediaQueueItem[] itemArray = new MediaQueueItem[newLastPlayQueueItemList.size()];
            Iterator<PlayQueueItem> iterator = newLastPlayQueueItemList.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                PlayQueueItem item = iterator.next();
                MediaQueueItem mediaQueueItem = createMediaQueueItem(item);
                itemArray[i] = mediaQueueItem;
                i++;
            }

            remoteMediaClient.queueInsertItems(itemArray, 0, null);
        }
    }

    public void removeItemFromQueue(PlayQueueItem playQueueItemToDelete) {
        itemRemovedObs.onNext(playQueueItemToDelete);
    }

    /**
     * Handled by subscribeToItemMovedObs, where newIndex becomes the receiver queue index.
     */
    public void changeItemToPosition(PlayQueueItem playQueueItemToMove, int newIndex) {
        itemMovedObs.onNext(new Tuple2<>(playQueueItemToMove, newIndex));
    }

    /**
     * Collects every receiver queue item id and removes them all in one request. An empty receiver
     * queue sends nothing.
     */
    public void clearPlayQueue() {
        if (hasQueueItemInfo(remoteMediaClient)) {
            int[] queueItemIds = new int[remoteMediaClient.getMediaStatus().getQueueItems().size()];
            Iterator<MediaQueueItem> iterator = remoteMediaClient.getMediaStatus().getQueueItems().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                MediaQueueItem queueItem = iterator.next();
                queueItemIds[i] = queueItem.getItemId();
                i++;
            }

            if (queueItemIds.length != 0) {
                remoteMediaClient.queueRemoveItems(queueItemIds, null);
            }
        }
    }

    /**
     * Asks ImageFinder for a 200 by 200 logo; when none is found, the cast item gets no art.
     */
    private Uri getChromecastAlbumartUri(Image[] logos) {
        Uri uri;
        ImageFinder imageFinder = new ImageFinder(logos);
        Image selectedAlbumartImage = imageFinder.findImage(200, 200);
        if (selectedAlbumartImage != null) {
            uri = Uri.parse(selectedAlbumartImage.getUrlString());
        } else {
            uri = null;
        }

        return uri;
    }

    /**
     * Passes an empty play-queue id, so no KEY_CAST_PLAY_QUEUE_ITEM_ID is written.
     */
    private MediaInfo buildMediaInfo(String title, String subtitle, Uri albumArtUri, String streamUrl) {
        return buildMediaInfo(title, subtitle, albumArtUri, streamUrl, "");
    }

    /**
     * The stream URL becomes the MediaInfo content id, which play() reads back with getContentId
     * to compare streams.
     */
    private MediaInfo buildMediaInfo(String title, String subtitle, Uri albumArtUri, String streamUrl, String playQueueId) {
        MediaMetadata movieMetadata = new MediaMetadata(3);
        // The caller's subtitle goes under TITLE and its title goes under ARTIST.
        movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", subtitle);
        movieMetadata.putString("com.google.android.gms.cast.metadata.ARTIST", title);
        if (albumArtUri != null) {
            movieMetadata.addImage(new WebImage(albumArtUri));
        }
        if (!playQueueId.isEmpty()) {
            movieMetadata.putString(ChromeCastHelper.KEY_CAST_PLAY_QUEUE_ITEM_ID, playQueueId);
        }

        return new MediaInfo.Builder(streamUrl)
                .setStreamType(2)
                .setContentType("audio/x-aac")
                .setMetadata(movieMetadata).build();
    }

    /**
     * Publishes the receiver player state every second on the main thread. The subscription is
     * stored so stop() can end it, and ticks with no session emit nothing.
     */
    private void emitRemoteMediaClientState() {
        remoteClientStateSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        if (remoteMediaClient != null) {
                            remoteMediaClientStateSubject.onNext(remoteMediaClient.getPlayerState());
                        }
                    }
                });
    }

    /**
     * Both listener helpers ignore a null client, which occurs when a disconnect arrives with no
     * session open.
     */
    private void addRemoteMediaClientListener(RemoteMediaClient remoteMediaClient) {
        if (remoteMediaClient != null) {
            remoteMediaClient.addListener(remoteClientListener);
        }
    }

    private void removeRemoteMediaClientListener(RemoteMediaClient remoteMediaClient) {
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(remoteClientListener);
        }
    }

    /**
     * Translates Cast framework state changes into updates of the shared fields and streams.
     */
    private class ChromecastStateListener implements CastStateListener {

        @Override
        public void onCastStateChanged(int state) {
            // On connect, it fetches the session's client, attaches the status listener, and
            // starts head syncing and the player-state poll, in the same order as
            // checkCastStateAlreadyConnected.
            if (state == CastState.CONNECTED && sessionManager != null) {
                remoteMediaClient = sessionManager.getCurrentCastSession().getRemoteMediaClient();
                addRemoteMediaClientListener(remoteMediaClient);
                subscribeToUpdatePlayQueueObs();
                emitRemoteMediaClientState();
            } else if (state == CastState.NOT_CONNECTED || state == 1) { // not connected or no devices available
                // Detaches from the old client before dropping it, then tells observers the player
                // is gone.
                removeRemoteMediaClientListener(remoteMediaClient);
                remoteMediaClient = null;
                remoteMediaClientStateSubject.onNext(ChromeCastHelper.REMOTECLIENTSTATE_DISCONNECTED);
            }

            // Forwarded after the fields are updated, so an observer reacting to the new state
            // sees the matching remoteMediaClient. Other states are only forwarded.
            castStateSubject.onNext(state);
        }
    }

    /**
     * Turns receiver status callbacks into the Boolean stream that feeds updatePlayQueueHeadObs;
     * its other callbacks do nothing.
     */
    private class RemoteClientListener implements RemoteMediaClient.Listener {
        private PublishSubject<Boolean> onRemoteClientStatusUpdateSubject;

        public RemoteClientListener() {
            onRemoteClientStatusUpdateSubject = PublishSubject.create();
        }

        @Override
        public void onStatusUpdated() {
            // true only while playing an item that carries a play queue id
            if (remoteMediaClient != null && remoteMediaClient.getMediaStatus() != null
                    && remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
                    && hasQueueItemInfo(remoteMediaClient)) {
                onRemoteClientStatusUpdateSubject.onNext(true);
            } else {
                onRemoteClientStatusUpdateSubject.onNext(false);
            }
        }

        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }

        public Observable<Boolean> getRemoteStatusUpdatedObs() {
            return onRemoteClientStatusUpdateSubject;
        }
    }

    /**
     * True only when the receiver's current item carries a play-queue id, as items built from
     * PlayQueueItems do. It gates the queue-edit paths and head syncing.
     */
    private boolean hasQueueItemInfo(RemoteMediaClient remoteMediaClient) {
        return remoteMediaClient != null
                && remoteMediaClient.getCurrentItem() != null
                && remoteMediaClient.getCurrentItem().getMedia() != null
                && remoteMediaClient.getCurrentItem().getMedia().getMetadata() != null
                && remoteMediaClient.getCurrentItem().getMedia().getMetadata().getString(ChromeCastHelper.KEY_CAST_PLAY_QUEUE_ITEM_ID) != null;
    }
}
