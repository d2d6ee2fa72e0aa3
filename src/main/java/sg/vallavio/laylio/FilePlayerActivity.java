/*
 * Shows and controls playback of a single file item from the play queue: a seek bar in whole
 * seconds, ten-second rewind and forward, play, pause and stop through the service client, casting
 * controls, a share action and a link to the play queue list. onCreate builds the URL helpers and
 * looks up the views. onResume first calls initObservables to build fresh subjects and RxJava
 * streams, then subscribes them through addSubscriptions. The current play queue, the player state
 * and the ad configuration are combined into FilePlayerState values that drive the play and stop
 * handlers and the playback tracking. Share clicks resolve the playlist that holds the current
 * item, build shortened sharing URLs on a new thread and end in a send chooser.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastState;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzCompanionDisplay;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.adswizz.AdswizzWindowSubscriber;
import sg.vallavio.laylio.common.chromecast.ChromeCastHelper;
import sg.vallavio.laylio.common.share.ShareItem;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.SharingUtils;
import sg.vallavio.laylio.common.utils.TimeDisplayUtils;
import sg.vallavio.laylio.playqueue.PlayQueueListActivity;
import sg.vallavio.utils.URLShortenerHelper;

/**
 * Supplies the base activity with its layout and view ids through the overrides near the end, and
 * leans on base helpers such as getServiceClient, getPlayerStateObservable,
 * getCurrentPlayQueueWithIdObs and addSubscriptions for all playback data and subscription
 * bookkeeping.
 */
public class FilePlayerActivity extends PlayerActivity {
    /**
     * Container of the seek bar and its labels; toggleScrubber makes it INVISIBLE for every cast
     * state except a disconnected session, and VISIBLE only for that one.
     */
    private View scrubberLayout;
    private ImageButton pauseButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    /**
     * Shown when the cast session reports CONNECTED or the remote player reports playing, and
     * hidden while the session is connecting.
     */
    private ImageButton castPauseBtn;
    private FloatingActionButton shareActionButton;
    private FloatingActionButton playQueueButton;
    /**
     * Holds the share and play queue buttons; setUpFloatingSharingButtonColor paints it and both
     * buttons with the station's primary colour.
     */
    private FloatingActionMenu floatingActionsMenu;

    /**
     * Progress and max are whole seconds, not milliseconds: every value passes through
     * convertMillisToSeconds before reaching it, and the seek handlers pass the same seconds to
     * doSeekToFilePosition.
     */
    private SeekBar podcastScrubber;
    /**
     * Step in seconds for both rewind and forward.
     */
    private static final int PODCAST_SKIP_SECONDS = 10;

    /**
     * The current-position label and the user-dragged label swap visibility: dragging shows the
     * second and hides the first, and the next playback position update swaps them back.
     */
    private TextView lbl_current_position;
    private TextView lbl_user_dragged_position;
    private TextView lbl_end_position;

    /**
     * Emits only while the play queue has a current item, because states without one are null and
     * filtered out.
     */
    private Observable<FilePlayerState> playerStateObservable;
    private Observable<View> pauseButtonObservable;
    private Observable<View> castPauseBtnObservable;
    /**
     * Pairs of (is dragging, dragged seconds); a seek happens only for a pair with false and a
     * position of zero or more.
     */
    private Observable<Tuple2<Boolean, Integer>> scrubberDragCompletedObservable;
    private Observable<View> rewindButtonObs;
    private Observable<View> forwardButtonObs;
    private Observable<View> shareActionButtonObs;
    private Observable<View> playQueueButtonObs;
    /**
     * Share items carrying the shortened sharing URL, produced on a new thread from the pairs
     * pushed into sharePlaylistItemSubject.
     */
    private Observable<ShareItem> playlistItemShareObs;
    private Observable<Map<String, List<Playlist>>> playlistsObs;
    private Observable<Tuple2<Playlist, PlaylistItem>> playlistObservable;
    private Observable<AdswizzConfiguration> adswizzConfigurationObservable;
    private Observable<AdswizzCompanionDisplay> adswizzInfoObs;

    /**
     * Dragged seconds from the seek bar, or -1 pushed at the start of each touch.
     */
    private PublishSubject<Integer> scrubberDraggedPositionSubject;
    /**
     * Seeded with false so that combineLatest in the position display and in the seek logic has a
     * dragging value from the first moment and never waits for a touch.
     */
    private BehaviorSubject<Boolean> isScrubberDraggingSubject;
    /**
     * Fed by share button clicks with the playlist and item found for the current play queue
     * entry.
     */
    private PublishSubject<Tuple2<Playlist, PlaylistItem>> sharePlaylistItemSubject;

    private URLShortenerHelper urlShortenerHelper;
    private SharingUtils sharingUtils;
    /**
     * Content provider authority read from resources; initObservables passes it to
     * PlaylistsObservable.
     */
    private String authority;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews runs after this call and this class never sets a content view itself, so the
        // views it looks up come from the layout the base activity installs.
        super.onCreate(savedInstanceState);
        authority = getResources().getString(R.string.contentprovider_authority);

        // Built from a base URL and a key held in resources; each share calls generateShortUrl on
        // it twice, off the main thread.
        urlShortenerHelper =
                new URLShortenerHelper(
                        Uri.parse(getString(R.string.google_url_shortener_api_base_url)),
                        getString(R.string.google_url_shortener_api_key));

        // Its preparePodcastSharingUrl combines a short media URL, the item title and image URL
        // with the web player endpoint given here.
        sharingUtils = new SharingUtils(getString(R.string.radioactive_web_podcast_player_url_endpoint));
        // Only view lookups happen here; listeners and streams are wired later in onResume through
        // initObservables.
        initViews();
    }


    @Override
    public int getLayoutId() {
        return R.layout.file_player_layout;
    }

    /**
     * Each cast must match the view type declared in the layout, or it throws ClassCastException
     * on first launch.
     */
    private void initViews() {
        scrubberLayout = findViewById(R.id.player_scrubber_layout);
        podcastScrubber = (SeekBar) findViewById(R.id.player__scrubber);
        lbl_current_position = (TextView) findViewById(R.id.player__progress_start_lbl);
        lbl_user_dragged_position = (TextView) findViewById(R.id.player__progress_user_drag_start_lbl);
        lbl_end_position = (TextView) findViewById(R.id.player__progress_end_lbl);

        rewindButton = (ImageButton) findViewById(R.id.player__btn_rewind);
        forwardButton = (ImageButton) findViewById(R.id.player__btn_forward);
        pauseButton = (ImageButton) findViewById(R.id.player__btn_pause);
        castPauseBtn = (ImageButton) findViewById(R.id.cast_btn_pause);

        floatingActionsMenu = (FloatingActionMenu) findViewById(R.id.menu_fab);
        shareActionButton = (FloatingActionButton) findViewById(R.id.share_fab);
        playQueueButton = (FloatingActionButton) findViewById(R.id.playqueue_fab);
    }

    /**
     * Creates every subject and stream and sets the seek bar listener, but subscribes nothing.
     * onResume calls it before its own subscriptions, which read these fields, so on the first
     * resume they would otherwise still be null. Since it runs on each resume, every resume gets
     * new subjects, and the seek bar listener is replaced to push into those new subjects.
     */
    private void initObservables() {
        // playlist item share obs
        sharePlaylistItemSubject = PublishSubject.create();

        // observeOn(Schedulers.newThread()) moves the map, with its two shortening calls, off the
        // thread that pushed the click. The media URL is shortened first, embedded with title and
        // image into the web player URL, and that whole URL is shortened again; the second short
        // URL is what the ShareItem carries.
        playlistItemShareObs = sharePlaylistItemSubject
                .observeOn(Schedulers.newThread())
                .map(new Func1<Tuple2<Playlist, PlaylistItem>, ShareItem>() {
                    @Override
                    public ShareItem call(Tuple2<Playlist, PlaylistItem> input) {
                        // In the tuple, getA is the playlist and getB the item being shared.
                        Uri urlToShare = Uri.parse(input.getB().getUrlString());

                        Uri shortUrl =
                                urlShortenerHelper.generateShortUrl(urlToShare);

                        Uri sharingUrl = sharingUtils.preparePodcastSharingUrl(shortUrl,
                                input.getB().getTitle(), input.getB().getImageUrlString());
                        Uri shortenedSharingUrl =
                                urlShortenerHelper.generateShortUrl(sharingUrl);

                        return new ShareItem(input.getA(), input.getB(), shortenedSharingUrl);
                    }
                })
                .filter(new NonNullFilter());

        // scrubber for users seek to position
        isScrubberDraggingSubject = BehaviorSubject.create(false);
        // A PublishSubject keeps no last value, so subscribers see only positions pushed after
        // they subscribe.
        scrubberDraggedPositionSubject = PublishSubject.create();

        // Combines the two latest values into a Tuple2 of dragging flag and position.
        PairUp<Boolean, Integer> scrubberPairUp =
                new PairUp<>();

        // This emits only after both subjects have a value. A position arriving while dragging is
        // true pairs with true and is ignored. When the touch stops, false is paired with the last
        // dragged position and that triggers the seek. A user change with no touch tracking pairs
        // with false and seeks at once. A touch starts with no dragged position (-1), so a touch
        // that moves nothing seeks nowhere.
        scrubberDragCompletedObservable =
                Observable.combineLatest(isScrubberDraggingSubject,
                        scrubberDraggedPositionSubject,
                        scrubberPairUp);

        //scrubber listeners
        podcastScrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The SeekBar calls this for programmatic setProgress too, with fromUser false; the
            // check keeps the position updates of normal playback from feeding the seek stream and
            // seeking on every tick.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only the label moves during a drag; nothing is seeked until the touch ends.
                    updateUserDraggedPositionDisplay(seekBar.getProgress());
                    scrubberDraggedPositionSubject.onNext(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Setting true also freezes the playback position display in onResume, which skips
                // updates while dragging, so the thumb stays under the finger.
                isScrubberDraggingSubject.onNext(true);
                scrubberDraggedPositionSubject.onNext(-1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releases both gates at once: the seek stream sees false with the last dragged
                // position, and the position display accepts updates again.
                isScrubberDraggingSubject.onNext(false);
            }
        });

        // Adswizz
        adswizzInfoObs = getServiceClient()
                .getAdswizzCompanionDisplayObs()
                .observeOn(AndroidSchedulers.mainThread());

        // Each click stream is observed on the main thread, so handlers that touch views can run
        // directly.
        pauseButtonObservable = ObservableOps.clicks(pauseButton).observeOn(AndroidSchedulers.mainThread());
        castPauseBtnObservable = ObservableOps.clicks(castPauseBtn).observeOn(AndroidSchedulers.mainThread());
        shareActionButtonObs = ObservableOps.clicks(shareActionButton).observeOn(AndroidSchedulers.mainThread());
        playQueueButtonObs = ObservableOps.clicks(playQueueButton).observeOn(AndroidSchedulers.mainThread());
        rewindButtonObs = ObservableOps.clicks(rewindButton).observeOn(AndroidSchedulers.mainThread());
        forwardButtonObs = ObservableOps.clicks(forwardButton).observeOn(AndroidSchedulers.mainThread());

        // Maps keys to lists of playlists, loaded through the loader manager from the content
        // provider; it is used only to find which playlist holds the current item for sharing.
        playlistsObs =
                new PlaylistsObservable(authority)
                        .create(getApplicationContext(),
                                getSupportLoaderManager());

        // Yields null when the play queue has no current item; the null travels into
        // playerStateObservable and ends up as a null configuration in FilePlayerState.
        adswizzConfigurationObservable =
                getCurrentPlayQueueWithIdObs()
                        .map(new Func1<PlayQueueWithId, AdswizzConfiguration>() {

                            @Override
                            public AdswizzConfiguration call(PlayQueueWithId input) {
                                // The current item is fetched twice, once to test isSuccessful and
                                // once to read its ad configuration.
                                return input
                                        .getPlayQueue()
                                        .getCurrentPlayingPlayQueueItem()
                                        .isSuccessful() ? input
                                        .getPlayQueue()
                                        .getCurrentPlayingPlayQueueItem()
                                        .get()
                                        .getAdswizzConfiguration() : null;
                            }
                        });

        // combineLatest emits nothing until the queue, the player state and the ad configuration
        // have each emitted once; afterwards any change to one of them produces a new state built
        // from the latest of all three.
        playerStateObservable =
                Observable.combineLatest(getCurrentPlayQueueWithIdObs(),
                        getPlayerStateObservable(),
                        adswizzConfigurationObservable,
                        new Func3<PlayQueueWithId, PlayerState, AdswizzConfiguration, FilePlayerState>() {

                            @Override
                            public FilePlayerState call(PlayQueueWithId playQueueWithId, PlayerState playerState,
                                                        AdswizzConfiguration configuration) {
                                // Left null when there is no current item, so the filter below
                                // drops it and downstream handlers can call getItem without a null
                                // check.
                                FilePlayerState fileInfo = null;

                                if (playQueueWithId
                                        .getPlayQueue()
                                        .getCurrentPlayingPlayQueueItem()
                                        .isSuccessful()) {
                                    PlaylistItem item =
                                            playQueueWithId
                                                    .getPlayQueue()
                                                    .getCurrentPlayingPlayQueueItem()
                                                    .get()
                                                    .getPlaylistItem();
                                    fileInfo =
                                            new FilePlayerState(item, playerState, configuration);
                                }
                                return fileInfo;
                            }
                        }).filter(new NonNullFilter());
    }

    @Override
    public void onResume() {
        // Base resume work runs before the streams below are rebuilt and subscribed.
        super.onResume();

        // Must come before every subscription below, since they read the fields this call assigns.
        initObservables();

        //subscribe to observables

        // updating of scrubber
        addSubscriptions(
                Observable
                        .combineLatest(getServiceClient().getFileCurrentPositionObs().observeOn(AndroidSchedulers.mainThread()),
                                isScrubberDraggingSubject,
                                new PairUp<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Long, Boolean>>() {

                            @Override
                            public void onNext(Tuple2<Long, Boolean> currentPositionPair) {

                                // getB is the dragging flag; while true, positions are dropped so
                                // a playback tick does not pull the thumb back from where the
                                // finger holds it.
                                if (!currentPositionPair.getB()) {
                                    updateCurrentPosition(currentPositionPair.getA());
                                }
                            }
                        }));

        // Sets the seek bar maximum and end label from the file length in milliseconds, converted
        // to whole seconds.
        addSubscriptions(
                getServiceClient().getFileTotalLengthObs()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CrashlyticsLoggingSubscriber<Long>() {

                            @Override
                            public void onNext(Long totalLength) {
                                updateFileTotalLength(totalLength);
                            }

                        }));

        // Performs the deferred seek once the drag pairing described in initObservables lets a
        // pair through.
        addSubscriptions(
                scrubberDragCompletedObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, Integer>>() {

                            @Override
                            public void onNext(Tuple2<Boolean, Integer> pair) {
                                boolean isDragging = pair.getA();
                                int seconds = pair.getB();

                                // A drag released at 95 seconds arrives as (false, 95) and seeks
                                // to 95; a touch that never moved arrives as (false, -1) and is
                                // skipped; any pair with true is skipped too.
                                if (!isDragging && seconds >= 0) {
                                    getServiceClient().doSeekToFilePosition(seconds);
                                    // Setting progress here places the thumb at once instead of
                                    // waiting for the next playback position update.
                                    podcastScrubber.setProgress(seconds);
                                }
                            }
                        }));

        // handle seek to previous
        addSubscriptions(
                ObservableOps.mergeLatestWithClickstream(rewindButtonObs,
                        getServiceClient().getFileCurrentPositionObs())
                        .subscribe(new CrashlyticsLoggingSubscriber<Long>() {

                            // onNext receives a file position in milliseconds, not the clicked
                            // view, because the rewind clicks are merged with the position stream.
                            @Override
                            public void onNext(Long pos) {
                                // The position is cut to whole seconds and ten seconds are taken
                                // off. Anything at or below zero seeks to the start. For example,
                                // 25 s gives 15 and seeks to 15, and 8 s gives -2 and seeks to 0.
                                int seconds = convertMillisToSeconds(pos) - PODCAST_SKIP_SECONDS;
                                // Values at or below zero clamp to the start instead of passing a
                                // negative seek.
                                if (seconds <= 0) {
                                    getServiceClient().doSeekToFilePosition(0);
                                    podcastScrubber.setProgress(0);
                                } else {
                                    getServiceClient().doSeekToFilePosition(seconds);
                                    podcastScrubber.setProgress(seconds);
                                }
                            }
                        }));

        //handle seek to next
        addSubscriptions(
                ObservableOps.mergeLatestWithClickstream(forwardButtonObs,
                        getServiceClient().getFileCurrentPositionObs())
                        .subscribe(new CrashlyticsLoggingSubscriber<Long>() {

                            @Override
                            public void onNext(Long pos) {
                                // The position is cut to whole seconds and ten are added; at 50 s
                                // this gives 60.
                                int seconds = convertMillisToSeconds(pos) + PODCAST_SKIP_SECONDS;
                                // A jump beyond the seek bar maximum does nothing at all rather
                                // than seek to the end; with a 55 s file, 50 s gives 60 and no
                                // seek happens, while exactly 55 would seek.
                                if (seconds <= podcastScrubber.getMax()) {
                                    getServiceClient().doSeekToFilePosition(seconds);
                                    podcastScrubber.setProgress(seconds);
                                }
                            }

                        }));

        // Subscribes the playback tracking calls to the combined file state.
        trackFilePlayerState();

        // show album art and title of the current play queue item
        addSubscriptions(
                getCurrentPlayQueueWithIdObs()
                        .subscribe(new CrashlyticsLoggingSubscriber<PlayQueueWithId>() {

                            @Override
                            public void onNext(PlayQueueWithId playQueueWithId) {
                                // Null when the play queue has no current item.
                                PlaylistItem item =
                                        playQueueWithId.getPlayQueue()
                                                .getCurrentPlayingPlayQueueItem()
                                                .isSuccessful() ? playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get()
                                                .getPlaylistItem() : null;
                                // With no current item the previous art and title stay on screen.
                                if (item != null) {
                                    // The placeholder shows until the image at the item's URL
                                    // loads into the base activity's album art view.
                                    Picasso.with(FilePlayerActivity.this)
                                            .load(item.getImageUrlString())
                                            .placeholder(R.drawable.generic_img_albumart)
                                            .into(getAlbumartImage());
                                    getActiveProgrammeLabel().setText(item.getTitle());
                                }
                            }
                        }));


        // handle playing file when play button is clicked
        addSubscriptions(
                ObservableOps
                        .mergeLatestWithClickstream(getPlayButtonObservable(), playerStateObservable)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoggingSubscriber<FilePlayerState>("") {
                            // Gets the latest combined state at the time of the play click.
                            @Override
                            public void onNext(FilePlayerState fileInfo) {
                                PlayerState status = fileInfo.getStatus();
                                PlaylistItem item = fileInfo.getItem();
                                AdswizzConfiguration config = fileInfo.getAdswizzConfiguration();
                                // The spinner is shown before the state check, so it appears on
                                // every play click, including clicks in a state that starts
                                // nothing.
                                showLoadingSpinner();
                                // Stopped or finished playback restarts the play queue from the
                                // content provider, with the product id and authority from
                                // resources, and records the title as played; paused playback only
                                // resumes.
                                if (status == PlayerState.STOPPED || status == PlayerState.FINISHED) {
                                    getServiceClient()
                                            .startPlayQueue(getContentResolver(),
                                                    getString(R.string.product_id),
                                                    getString(R.string.contentprovider_authority));
                                    playbackTracker.trackPodcastPlayed(item.getTitle());
                                } else if (status == PlayerState.PAUSED) {
                                    getServiceClient().resume();
                                }
                            }
                        })
        );

        // handle stopping of file when stop button is clicked
        addSubscriptions(
                ObservableOps.mergeLatestWithClickstream(getStopButtonObservable(), playerStateObservable)
                        .subscribe(new LoggingSubscriber<FilePlayerState>("") {
                            // Records a stop with the title from the latest combined state; the
                            // actual stop is issued by the separate subscription below, so one
                            // click reaches both.
                            @Override
                            public void onNext(FilePlayerState fileInfo) {
                                playbackTracker.trackPlaylistItemStop(fileInfo.getItem().getTitle());
                            }
                        })
        );

        // Reacts to every stop click without waiting for any state, so a stop works even before
        // playerStateObservable has emitted.
        addSubscriptions(getStopButtonObservable().subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                showLoadingSpinner();
                getServiceClient().stop();
            }
        }));

        // handle pause button clicks
        addSubscriptions(
                pauseButtonObservable
                        .subscribe(new CrashlyticsLoggingSubscriber<View>() {

                            @Override
                            public void onNext(View view) {
                                // Only the service is paused here; the button states follow from
                                // the player state subscription below.
                                getServiceClient().pause();
                            }

                        }));

        // Maps each player state to the pause button and the play control.
        addSubscriptions(
                getPlayerStateObservable()
                        .subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {

                            @Override
                            public void onNext(PlayerState state) {
                                // Only the playing state enables pause.
                                if (state == PlayerState.PLAYING) {
                                    pauseButton.setEnabled(true);
                                } else if (state == PlayerState.PAUSED ||
                                        state == PlayerState.STOPPED || state == PlayerState.FINISHED || state == PlayerState.CREATED) {
                                    pauseButton.setEnabled(false);
                                    showPlayButton();
                                } else {
                                    // Any other state disables pause and shows the spinner.
                                    pauseButton.setEnabled(false);
                                    showLoadingSpinner();
                                }
                            }
                        }));

        // handle the playQueue display event
        addSubscriptions(
            playQueueButtonObs
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {

                    @Override
                    public void onNext(View view) {
                        // Opens the play queue list screen with an explicit intent.
                        Intent intent = new Intent(getApplicationContext(),
                                PlayQueueListActivity.class);
                        startActivity(intent);
                    }
                })
        );

        // Finds the playlist that contains the current item by scanning every list in the map. The
        // first match in the map's iteration order wins, so with an item present in two playlists
        // the chosen one depends on that order. Null, when there is no current item or no playlist
        // holds it, is filtered out, and share clicks then have no pair to use.
        Observable<Tuple2<Playlist, PlaylistItem>> playlistItemForShareObs =
                Observable.combineLatest(playlistsObs,
                        getCurrentPlayQueueWithIdObs(),
                        new PairUp<Map<String, List<Playlist>>, PlayQueueWithId>())
                        .map(new Func1<Tuple2<Map<String, List<Playlist>>, PlayQueueWithId>, Tuple2<Playlist,
                                PlaylistItem>>() {

                            @Override
                            public Tuple2<Playlist, PlaylistItem> call(
                                    Tuple2<Map<String, List<Playlist>>, PlayQueueWithId> input) {
                                Map<String, List<Playlist>> playlistMapping = input.getA();

                                PlayQueueWithId playQueueWithId = input.getB();

                                if (playQueueWithId.getPlayQueue()
                                        .getCurrentPlayingPlayQueueItem().isSuccessful()) {
                                    PlaylistItem playItem = playQueueWithId.getPlayQueue()
                                            .getCurrentPlayingPlayQueueItem().get().getPlaylistItem();
                                    for (Map.Entry<String, List<Playlist>> entry : playlistMapping
                                            .entrySet()) {
                                        List<Playlist> playlistList = entry.getValue();
                                        for (Playlist playlist : playlistList) {
                                            List<PlaylistItem> playlistItems =
                                                    playlist.getItems();
                                            // contains uses PlaylistItem.equals, so the match
                                            // depends on how that class defines equality.
                                            if (playlistItems.contains(playItem)) {
                                                return new Tuple2<Playlist, PlaylistItem>(
                                                        playlist, playItem);
                                            }
                                        }
                                    }
                                }

                                return null;
                            }
                        })
                        .filter(new NonNullFilter());

        // The subscriptions from here on cover cast state and buttons, the share colour and
        // clicks, ad companion display and the selected item; each one is registered through
        // addSubscriptions.
        subscribeToCastStateChanged();
        subscribeToCastPlayBtnClick();
        subscribeToCastStopBtnClick();
        subscribeToCastPauseBtnClick();
        subscribeToRemoteMediaClientStateChanged();
        setUpFloatingSharingButtonColor();
        // Hands over the playlist lookup built just above, which lives only in this call.
        subscribeSharingButtonClicks(playlistItemForShareObs);
        subscribeToAdswizz();

        subscribeToSelectedItemObs();

        // This subscriber has no observeOn of its own, so onNext runs on the thread chosen by
        // observeOn(Schedulers.newThread()) in initObservables.
        addSubscriptions(
                playlistItemShareObs.subscribe(new LoggingSubscriber<ShareItem>("") {

                    @Override
                    public void onNext(ShareItem input) {
                        Playlist playlist = input.getPlaylist();
                        PlaylistItem item = input.getPlaylistItem();

                        String title =
                                getResources().getString(R.string.sharing_msg_title);

                        String shareTitle =
                                getResources()
                                        .getString(R.string.app_name);

                        String podcast_title =
                                item.getTitle();
                        String station =
                                playlist.getTitle();

                        // The detail message is formatted from a resource with the item title, the
                        // playlist title and the app name, in that order.
                        String msg =
                                getResources().getString(R.string.sharing_podcast_msg_detail,
                                        podcast_title, station, shareTitle);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        // The text is the message, then ". ", then the second shortened URL.
                        sharingIntent
                                .putExtra(Intent.EXTRA_TEXT, msg + ". "
                                        + input.getSharingUri().toString());

                        // A chooser lets the user pick the receiving app each time rather than
                        // defaulting to one.
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    }
                }));
    }

    /**
     * A selected item whose playback type is NOT_INITIALISED clears the scrubber labels and
     * progress.
     */
    private void subscribeToSelectedItemObs() {
        addSubscriptions(
                getSelectedItemHelper()
                        .getSelectedItemObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CrashlyticsLoggingSubscriber<SelectedItem>() {

                            @Override
                            public void onNext(SelectedItem selectedItem) {
                                PlaybackType playbackType = selectedItem.getPlaybackType();

                                if (playbackType == PlaybackType.NOT_INITIALISED) {
                                    resetScrubber();
                                }

                            }
                        }));

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each state emission while PLAYING calls both start trackers again, so any change in the
     * combined inputs during playback, such as a new ad configuration, repeats them; FINISHED
     * records completion and other states record nothing.
     */
    private void trackFilePlayerState() {
        addSubscriptions(
                playerStateObservable
                        .subscribe(new CrashlyticsLoggingSubscriber<FilePlayerState>() {

                            @Override
                            public void onNext(FilePlayerState fileInfo) {
                                PlayerState status = fileInfo.getStatus();
                                if (status == PlayerState.PLAYING) {
                                    playbackTracker.trackPlaylistItemStart(fileInfo.getItem()
                                            .getTitle());
                                    // The service client is passed along with the title for the
                                    // fixed-period tracking.
                                    playbackTracker.trackPlaylistItemAtFixedPeriod(fileInfo
                                            .getItem().getTitle(), getServiceClient());
                                } else if (status == PlayerState.FINISHED) {
                                    playbackTracker.trackPlaylistItemComplete(fileInfo.getItem()
                                            .getTitle());
                                }
                            }
                        }));
    }

    /**
     * Takes seconds, unlike updateCurrentPosition, which takes milliseconds.
     */
    private void updateUserDraggedPositionDisplay(int seconds) {
        if (lbl_current_position.getVisibility() == View.VISIBLE) {
            lbl_current_position.setVisibility(View.GONE);
        }

        if (lbl_user_dragged_position.getVisibility() == View.GONE) {
            lbl_user_dragged_position.setVisibility(View.VISIBLE);
        }

        lbl_user_dragged_position.setText(TimeDisplayUtils.getFormattedDisplayBySeconds(seconds));
    }

    /**
     * setProgress below raises onProgressChanged with fromUser false, so it does not feed the seek
     * stream.
     */
    private void updateCurrentPosition(Long millis) {
        // not in dragging mode
        if (lbl_user_dragged_position.getVisibility() == View.VISIBLE) {
            lbl_user_dragged_position.setVisibility(View.GONE);
        }

        if (lbl_current_position.getVisibility() == View.GONE) {
            lbl_current_position.setVisibility(View.VISIBLE);
        }

        lbl_current_position.setText(TimeDisplayUtils.getFormattedDisplayByMillis(millis));
        // For example, 61,999 ms sets progress 61.
        podcastScrubber.setProgress(convertMillisToSeconds(millis));
    }

    private void updateFileTotalLength(Long millis) {
        lbl_end_position.setText(TimeDisplayUtils.getFormattedDisplayByMillis(millis));
        // For example, 3,600,500 ms gives a maximum of 3600 seconds.
        podcastScrubber.setMax(convertMillisToSeconds(millis));
    }

    /**
     * Only the two labels and the progress are zeroed; the maximum keeps its last value.
     */
    private void resetScrubber() {
        lbl_current_position.setText(TimeDisplayUtils.getFormattedDisplayByMillis(0L));
        lbl_end_position.setText(TimeDisplayUtils.getFormattedDisplayByMillis(0L));
        podcastScrubber.setProgress(0);
    }

    private int convertMillisToSeconds(Long millis) {
        // Integer division drops the remainder, so 1,999 ms gives 1 second; a null Long would
        // throw NullPointerException on unboxing.
        return (int) (millis / 1000);
    }

    /**
     * Each cast state change is paired with the latest play queue. CONNECTED sends the queue to
     * the cast device, which happens again for every CONNECTED emission. CONNECTING shows the cast
     * controls with a spinner and no pause button, and any other state returns to the local
     * controls.
     */
    private void subscribeToCastStateChanged() {
        addSubscriptions(
                ObservableOps
                        .mergeWithLatest(getChromeCastHelper().getCastStateObservable(),
                                getCurrentPlayQueueWithIdObs())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, PlayQueueWithId>>() {
                            @Override
                            public void onNext(Tuple2<Integer, PlayQueueWithId> castStateTuple) {
                                int castState = castStateTuple.getA();
                                if (castState == CastState.CONNECTED) {
                                    getChromeCastHelper().play(
                                            castStateTuple.getB().getPlayQueue());
                                    showChromeCastButtonGroup();
                                    showCastLoadingSpinner();
                                    castPauseBtn.setVisibility(View.VISIBLE);
                                } else if (castState == CastState.CONNECTING) {
                                    showChromeCastButtonGroup();
                                    showCastLoadingSpinner();
                                    castPauseBtn.setVisibility(View.GONE);
                                } else {
                                    showMusicServiceButtonGroup();
                                }
                            }
                        }));
    }

    private void subscribeToCastPlayBtnClick() {
        PairUp<Integer, PlayQueueWithId> castPlayPairUp =
                new PairUp<Integer, PlayQueueWithId>();

        // Pairs the remote player state with the current queue so a cast play click knows whether
        // to resume or start playback.
        Observable<Tuple2<Integer, PlayQueueWithId>> remoteMediaStateWithQueueObs =
                Observable.combineLatest(getChromeCastHelper()
                        .getRemoteMediaClientStateObservable(),
                        getCurrentPlayQueueWithIdObs(), castPlayPairUp);

        addSubscriptions(
                ObservableOps
                        .mergeLatestWithClickstream(getCastPlayBtnObservable(),
                                remoteMediaStateWithQueueObs)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new CrashlyticsLoggingSubscriber<Tuple2<Integer, PlayQueueWithId>>() {

                                    @Override
                                    public void onNext(
                                            Tuple2<Integer, PlayQueueWithId> remoteMediaStateWithQueue) {
                                        // getA is an Integer compared with an int constant, so it
                                        // is unboxed and compared by value.
                                        if (remoteMediaStateWithQueue.getA() == MediaStatus.PLAYER_STATE_PAUSED) {
                                            getChromeCastHelper().resume();
                                        } else {
                                            // Any remote state other than paused, including
                                            // playing, sends the whole current queue to the cast
                                            // device.
                                            getChromeCastHelper().play(
                                                    remoteMediaStateWithQueue.getB().getPlayQueue());
                                        }
                                    }
                                }));
    }

    private void subscribeToCastStopBtnClick() {
        addSubscriptions(
                getCastStopBtnObservable().subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                        new CrashlyticsLoggingSubscriber<View>() {
                            @Override
                            public void onNext(View view) {
                                // The spinner is shown before stopping; the cast state
                                // subscriptions then replace it.
                                showCastLoadingSpinner();
                                getChromeCastHelper().stop();
                            }
                        }));
    }

    private void subscribeToCastPauseBtnClick() {
        addSubscriptions(
                castPauseBtnObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        // Unlike the stop handler, this pauses first and shows the spinner
                        // afterwards.
                        getChromeCastHelper().pause();
                        showCastLoadingSpinner();
                    }
                }));
    }

    /**
     * Combines the local player state with the remote client state; nothing happens until both
     * have emitted once.
     */
    private void subscribeToRemoteMediaClientStateChanged() {
        addSubscriptions(Observable.combineLatest(getPlayerStateObservable(),
                getChromeCastHelper().getRemoteMediaClientStateObservable(), new PairUp<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayerState, Integer>>() {

                    @Override
                    public void onNext(Tuple2<PlayerState, Integer> pair) {
                        PlayerState playerState = pair.getA();
                        // Unboxed to int for comparison with the media status constants.
                        int remoteMediaState = pair.getB();
                        // When the cast device plays, the local notification is closed if local
                        // playback was also playing. The scrubber is hidden for all cast states
                        // except a disconnected session.
                        if (remoteMediaState == MediaStatus.PLAYER_STATE_PLAYING) {
                            if (playerState == PlayerState.PLAYING) {
                                getServiceClient().closeMusicServiceNotification(FilePlayerActivity.this);
                            }
                            showChromeCastButtonGroup();
                            showCastStopButton();
                            toggleScrubber(false);
                            castPauseBtn.setVisibility(View.VISIBLE);
                        } else if (remoteMediaState == MediaStatus.PLAYER_STATE_PAUSED ||
                                remoteMediaState == MediaStatus.PLAYER_STATE_IDLE) {
                            showCastPlayButton();
                            toggleScrubber(false);
                        } else if (remoteMediaState == ChromeCastHelper.REMOTECLIENTSTATE_DISCONNECTED) {
                            showMusicServiceButtonGroup();
                            toggleScrubber(true);
                        } else {
                            showCastLoadingSpinner();
                            toggleScrubber(false);
                        }
                    }
                }));
    }

    /**
     * INVISIBLE keeps the scrubber's space in the layout, so the rest of the screen does not shift
     * when casting starts or stops.
     */
    private void toggleScrubber(boolean show) {
        if (show) {
            scrubberLayout.setVisibility(View.VISIBLE);
        } else {
            scrubberLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setUpFloatingSharingButtonColor() {
        addSubscriptions(getProductWithStationsObs()
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {

                    @Override
                    public void onNext(Tuple2<Product, Station> productWithStations) {
                        // The primary colour depends on both the product and the station, and is
                        // recomputed on each emission.
                        Colour colour =
                                getPrimaryColor(productWithStations.getA(), productWithStations.getB());
                        // Color.rgb expects each component in 0 to 255.
                        int color = Color.rgb(colour.getR(), colour.getG(), colour.getB());
                        floatingActionsMenu.setMenuButtonColorNormal(color);
                        floatingActionsMenu.setIconAnimated(false);
                        // Normal and pressed colours are the same, so presses do not change the
                        // tint.
                        floatingActionsMenu.setMenuButtonColorPressed(color);
                        shareActionButton.setColorNormal(color);
                        shareActionButton.setColorPressed(color);
                        playQueueButton.setColorNormal(color);
                        playQueueButton.setColorPressed(color);
                    }
                }));
    }

    /**
     * The share button is combined with the playlist lookup passed from onResume, and the
     * resulting pair is forwarded to the share subject.
     */
    private void subscribeSharingButtonClicks(Observable<Tuple2<Playlist, PlaylistItem>> playlistItemObs) {
        addSubscriptions(ObservableOps
                .mergeLatestWithClickstream(shareActionButtonObs, playlistItemObs)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Playlist, PlaylistItem>>() {

                    @Override
                    public void onNext(Tuple2<Playlist, PlaylistItem> input) {

                        // Pushing into the subject hands the pair to the background mapping that
                        // builds the sharing URLs.
                        sharePlaylistItemSubject.onNext(input);
                    }
                }));
    }

    /**
     * distinct drops any companion display equal to one already seen by this subscription, not
     * only consecutive repeats; each new subscription made on resume starts with an empty set.
     */
    private void subscribeToAdswizz() {
        addSubscriptions(adswizzInfoObs.distinct()
                         .subscribe(new AdswizzWindowSubscriber(this, AdswizzCompanionDialogActivity.class)));
    }

    @Override
    public int getToolbarId() {
        // Toolbar id the base activity uses.
        return R.id.toolbar;
    }

    @Override
    public int getBackgroundImageViewId() {
        // Background image view id the base activity uses.
        return R.id.player__img_bg;
    }

    @Override
    public int getTitleTextViewId() {
        return -1;
    }

    /**
     * Inner class holding the item, player status and ad configuration of one combined emission.
     * Built only when the queue has a current item, so item is set, while configuration can be
     * null. Being non-static, each instance holds a reference to the activity.
     */
    private class FilePlayerState {
        PlaylistItem item;
        PlayerState status;
        AdswizzConfiguration configuration;

        public FilePlayerState(PlaylistItem item, PlayerState status,
                               AdswizzConfiguration configuration) {
            this.item = item;
            this.status = status;
            this.configuration = configuration;
        }

        public PlaylistItem getItem() {
            return this.item;
        }

        public PlayerState getStatus() {
            return this.status;
        }

        public AdswizzConfiguration getAdswizzConfiguration() {
            return configuration;
        }
    }

}
