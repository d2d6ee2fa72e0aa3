/*
 * Base activity for playback screens. It inflates a subclass-chosen layout and turns play, stop
 * and cast button clicks into RxJava streams. It also streams player state from the service
 * client, ad zones, the user profile and the play queue, and swaps the play button, stop button
 * and spinner to match the player state. Views are found in onCreate, but every observable, the
 * queue helper and the cast helper are built in onResume, so their getters return null until the
 * first resume. onResume connects the service client and onPause disconnects it. A separate
 * cancellation subject brings back the play button ten seconds after startCancellationTimeout
 * unless stopCancellationTimeout runs first.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.AdswizzObservable;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.chromecast.ChromeCastHelper;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleLayoutColorSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Base class for playback activities, manages main play/stop UX and state.
 */
abstract public class PlayerActivity extends ToolbarWithSideMenuFragmentActivity {

  /**
   * Seconds that cancellationObservable delays each emitted player id before the play button is
   * shown again.
   */
  private static final int CANCELLATION_TIMEOUT = 10;

  /**
   * Created during construction on the main thread, so the delayed no-network check posted in
   * onCreate runs on the main thread.
   */
  private Handler mHandler = new Handler();

  /**
   * Stays false when the activity has no intent, which makes the delayed check show the no-network
   * notice; a missing extra instead defaults to true.
   */
  private boolean hasNetworkConnection;

  // Main UI Elements
  private ImageView albumartImage;
  private TextView activeProgrammeLabel;
  private View playerMetadataView;
  private TextView trackLabel;
  private TextView artistLabel;
  private ImageButton playButton;
  private ImageButton stopButton;
  private ProgressBar loadingSpinner;

  // Chromecast Main UI elements

  private ImageButton castPlayBtn;
  private ImageButton castStopBtn;
  private ProgressBar castLoadingSpinner;

  /**
   * Protected so subclasses can report playback events; created first in onCreate.
   */
  protected Tracker playbackTracker;

  // Event Observables
  private Observable<View> playButtonObservable;
  private Observable<View> stopButtonObservable;
  private Observable<PlayerState> playerStateObservable;

  /**
   * Holds only the latest subscription from startCancellationTimeout; each call overwrites it, so
   * stopCancellationTimeout can cancel only the most recent timeout.
   */
  private Subscription cancellationSubscription;

  // Cast Observables
  private Observable<View> castPlayBtnObservable;
  private Observable<View> castStopBtnObservable;

  private AdvertisingIdHelper advertisingIdHelper;
  private QueueHelper playQueueHelper;
  private ChromeCastHelper chromeCastHelper;

  /**
   * Receives player ids from startCancellationTimeout; cancellationObservable is its delayed view,
   * built anew on each resume.
   */
  private PublishSubject<String> cancellationSubject;
  private Observable<String> cancellationObservable;

  private Observable<Map<String, AdswizzZones>> adswizzZonesObservable;

  private Observable<UserProfile> userProfileObservable;
  private RadioactiveServiceClient serviceClient;

  private CastContext castContext;

  /**
   * Built as the app name plus "_android" and exposed through getPlayerId.
   */
  private String playerId;

  private Observable<Map<String, PlayQueue>> playQueueContentProviderObs;

  /**
   * Pairs the content provider's play queue map with the advertising id; QueueHelper consumes it
   * in onResume.
   */
  private Observable<PlayQueueWithId> currentPlayQueueWithIdObs;

  /**
   * Holds at most one reconnect or error dialog; showing a new one first dismisses the old one.
   */
  private AlertDialog streamDCAlertDialog;

  private MaterialRippleLayout playBtnRippleLayout;
  private MaterialRippleLayout stopBtnRippleLayout;

  private View playerBtnGroup;
  private View castPlayerBtnGroup;

  /**
   * Anchor for the no-network Snackbar; the layout from getLayoutId must contain this id.
   */
  private CoordinatorLayout noNetworkMsgSnackbarLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    playbackTracker = new Tracker(this);
    setContentView(getLayoutId());
    if (getIntent() != null) {
      hasNetworkConnection = getIntent().getBooleanExtra("device_has_network", true);
    }
    serviceClient = RadioactiveServiceClient.getInstance();
    cancellationSubject = PublishSubject.create();
    // Shared cast context, handed to a new ChromeCastHelper on every resume.
    castContext = CastContext.getSharedInstance(getApplicationContext());
    advertisingIdHelper = new AdvertisingIdHelper(getApplicationContext());
    // Must come before initObservables, which wraps the buttons found here in click streams.
    initViews();
    playerId = getResources().getString(R.string.app_name) + "_android";

    noNetworkMsgSnackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbar_coordinator_layout);

    // Reads the flag 2000 ms after creation; a Snackbar appears only when hasNetworkConnection is
    // false.
    mHandler.postDelayed(new Runnable() {
      public void run() {
        displayNoNetworkMessage(hasNetworkConnection);
      }
    }, 2000);
  }

  /**
   * Called on every onResume, so each getter returns a fresh stream after each resume, built from
   * the views and resources loaded earlier.
   */
  private void initObservables() {
    final String contentProviderName = getResources().getString(R.string.contentprovider_authority);
    final String productId = getResources().getString(R.string.product_id);
    stopButtonObservable = ObservableOps.clicks(stopButton).observeOn(AndroidSchedulers.mainThread());
    playButtonObservable = ObservableOps.clicks(playButton).observeOn(AndroidSchedulers.mainThread());
    // Drops consecutive repeats, so PLAYING, PLAYING, STOPPED reaches subscribers as PLAYING,
    // STOPPED.
    playerStateObservable = serviceClient.getPlayerStateObservable().observeOn(AndroidSchedulers.mainThread())
        .distinctUntilChanged();
    // RxJava 1 delay(long, TimeUnit) emits on the computation scheduler, so observeOn is needed to
    // return to the main thread before views are touched.
    cancellationObservable = cancellationSubject.delay(CANCELLATION_TIMEOUT, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    castPlayBtnObservable = ObservableOps.clicks(getCastPlayBtn()).observeOn(AndroidSchedulers.mainThread());
    castStopBtnObservable = ObservableOps.clicks(getCastStopBtn()).observeOn(AndroidSchedulers.mainThread());

    // distinct suppresses any map equal to one already emitted on that subscription, not only
    // back-to-back repeats.
    adswizzZonesObservable =
        new AdswizzObservable(contentProviderName).create(this, getSupportLoaderManager())
            .observeOn(AndroidSchedulers.mainThread())
            .distinct();

    // Picks the profile stored under the product_id string; the filter drops emissions where that
    // key is absent. No observeOn is applied, so items arrive on whatever thread the source uses.
    userProfileObservable = new UserProfileObservable(contentProviderName).create(this, getSupportLoaderManager())
        .map(new Func1<Map<String, UserProfile>, UserProfile>() {
          @Override
          public UserProfile call(Map<String, UserProfile> userProfileMap) {
            return userProfileMap.get(productId);
          }
        })
        .filter(new NonNullFilter());

    // new Handler() binds to the calling thread's looper, which is the main thread because
    // onResume calls this.
    playQueueContentProviderObs = new PlayQueueObservable(contentProviderName)
        .create(getContentResolver(), new Handler())
        .observeOn(AndroidSchedulers.mainThread());

    currentPlayQueueWithIdObs = ObservableOps.toPlayQueueWithId(
        playQueueContentProviderObs,
        advertisingIdHelper.getAdIdObservable().observeOn(AndroidSchedulers.mainThread())
    );
  }

  /**
   * The layout must contain every id looked up in initViews and in onCreate, or the casts and
   * later calls fail.
   */
  abstract public int getLayoutId();


  private void initViews() {
    albumartImage = (ImageView) findViewById(R.id.player__img_albumart);
    activeProgrammeLabel = (TextView) findViewById(R.id.player__lbl_active_programme);
    playerMetadataView = findViewById(R.id.player__metadata_layout);
    trackLabel = (TextView) findViewById(R.id.player__lbl_track);
    artistLabel = (TextView) findViewById(R.id.player__lbl_artist);
    playButton = (ImageButton) findViewById(R.id.player__btn_play);
    playBtnRippleLayout = MaterialRippleLayout.on(playButton)
        .rippleOverlay(true)
        .rippleAlpha(0.26f)
        .create();
    stopButton = (ImageButton) findViewById(R.id.player__btn_stop);
    stopBtnRippleLayout = MaterialRippleLayout.on(stopButton)
        .rippleOverlay(true)
        .rippleAlpha(0.26f)
        .create();
    loadingSpinner = (ProgressBar) findViewById(R.id.player_loading_spinner);
    // Makes the album art a square as wide as the display; for example, a 1080-pixel-wide display
    // gives 1080 by 1080. The parent must be a RelativeLayout for these params to apply.
    albumartImage.setLayoutParams(new RelativeLayout.LayoutParams(
        getWindowManager().getDefaultDisplay().getWidth(),
        getWindowManager().getDefaultDisplay().getWidth()));
    // A TextView marquee scrolls only while the view is selected, so this lets long titles scroll
    // if the layout enables marquee.
    trackLabel.setSelected(true);
    artistLabel.setSelected(true);

    castPlayBtn = (ImageButton) findViewById(R.id.cast_btn_play);
    castStopBtn = (ImageButton) findViewById(R.id.cast_btn_stop);
    castLoadingSpinner = (ProgressBar) findViewById(R.id.cast_player_loading_spinner);
    playerBtnGroup = findViewById(R.id.player_btn_group);
    castPlayerBtnGroup = findViewById(R.id.cast_player_btn_group);


  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      // Each press adds a new one-shot route. With zero or one station, the playing id is also
      // made the selected id and the stream player opens; otherwise the station list opens.
      // NEW_TASK with CLEAR_TASK makes the target activity the only one in a fresh task.
      case R.id.btn_station_selector:
        addSubscriptions(getSelectedItemWithStationObs()
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>() {
              @Override
              public void onNext(Tuple2<SelectedItem, List<Station>> selectedItemListTuple2) {
                String selectedStationId = selectedItemListTuple2.getA().getPlayingStationId();
                List<Station> stations = selectedItemListTuple2.getB();
                Intent intent;
                if (stations.size() <= 1) {
                  getSelectedItemHelper().setPlayingAndSelectedStationId(selectedStationId);
                  intent = new Intent(getApplicationContext(), StreamPlayerActivity.class);
                } else {
                  intent = new Intent(getApplicationContext(), StationsListActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
              }
            }));
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Order matters: the observables must exist before QueueHelper takes
    // currentPlayQueueWithIdObs, and ChromeCastHelper takes that QueueHelper.
    initObservables();
    playQueueHelper = new QueueHelper(getApplicationContext(), getString(R.string.contentprovider_authority), currentPlayQueueWithIdObs);
    chromeCastHelper = new ChromeCastHelper(
        castContext,
        getSelectedItemHelper(),
        playQueueHelper,
        advertisingIdHelper.getAdIdObservable(),
        getString(R.string.contentprovider_authority),
        getContentResolver());

    // Paired with disconnect in onPause, so the service connection lives only while the activity
    // is resumed.
    serviceClient.connect(this, getString(R.string.product_id), getString(R.string.contentprovider_authority));
    // Restore player state
    addSubscriptions(playerStateObservable.distinctUntilChanged()
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
          @Override
          public void onNext(PlayerState playerState) {
            // UNKNOWN leaves the buttons unchanged. ERROR and INTERRUPTED are shown like STOPPED,
            // with the play button. CREATED and PAUSED are handled only by subscribeToPlayerState.
            if (playerState != PlayerState.UNKNOWN) {
              if (playerState == PlayerState.PLAYING) {
                showStopButton();
              }
              if (playerState == PlayerState.STOPPED) {
                showPlayButton();
              }
              if (playerState == PlayerState.ERROR || playerState == PlayerState.INTERRUPTED) {
                showPlayButton();
              }
              if (playerState == PlayerState.RECONNECTING) {
                showLoadingSpinner();
              }
            }
          }
        }));

    // Recolours the play and stop button ripples to follow the selected item and its station list.
    addSubscriptions(getSelectedItemWithStationObs()
        .subscribe(new SelectedItemRippleLayoutColorSubscriber(getListOfRippleLayout())));

    // Adds a second, independent subscriber to the same player-state stream; both react to each
    // state, so RECONNECTING triggers showLoadingSpinner from each.
    subscribeToPlayerState();
  }

  private void subscribeToPlayerState() {
    addSubscriptions(getPlayerStateObservable().subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
      @Override
      public void onNext(PlayerState playerState) {

        // RECONNECTING and ERROR each show a different message through the single dialog slot.
        // ERROR also stops the service, and a later PLAYING state closes the dialog.
        if (playerState == PlayerState.RECONNECTING) {
          displayStreamDroppedMessage(getResources().getString(R.string.first_reconnecting_msg));
        }

        if (playerState == PlayerState.ERROR) {
          displayStreamDroppedMessage(getResources().getString(R.string.second_reconnecting_msg));
          getServiceClient().stop();
        }

        if (playerState == PlayerState.PLAYING) {
          dismissStreamDCDialog();
        }

        // These three states replace every button with the spinner until a later state shows a
        // button again.
        if (playerState == PlayerState.RECONNECTING
            || playerState == PlayerState.CREATED
            || playerState == PlayerState.PAUSED) {
          showLoadingSpinner();
        }
      }
    }));
  }

  private void dismissStreamDCDialog() {
    // The dialog is null before the first reconnect message, and the check avoids dismissing a
    // dialog that is not showing.
    if ((streamDCAlertDialog != null) && streamDCAlertDialog.isShowing()) {
      streamDCAlertDialog.dismiss();
    }
  }

  private void displayStreamDroppedMessage(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setCancelable(true);

    builder.setPositiveButton(
        "OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });

    builder.create();
    // Dismissing the previous dialog keeps a RECONNECTING then ERROR sequence from stacking two
    // dialogs.
    if (streamDCAlertDialog != null) {
      streamDCAlertDialog.dismiss();
    }
    // show() builds and displays the dialog; its result is kept so a later PLAYING state or a new
    // message can dismiss it.
    streamDCAlertDialog = builder.show();

  }

  @Override
  public void onBackPressed() {
    // Sends the user to the home screen instead of finishing, so this activity stays in its task.
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    startActivity(intent);
  }


  @Override
  public void onPause() {
    super.onPause();
    // Undoes the connect made in onResume.
    serviceClient.disconnect(this);
  }


  /**
   * The list holds the play ripple then the stop ripple; this is what the colour subscriber in
   * onResume updates.
   */
  private List<MaterialRippleLayout> getListOfRippleLayout() {
    List<MaterialRippleLayout> rippleLayouts = new ArrayList<>();
    rippleLayouts.add(playBtnRippleLayout);
    rippleLayouts.add(stopBtnRippleLayout);
    return rippleLayouts;
  }


  // Cancellation timeout

  protected synchronized void startCancellationTimeout(final String playerId) {
    // Subscribing before onNext is required because a PublishSubject does not replay. For example,
    // a call at t=0 shows the play button at t=10s unless stopCancellationTimeout runs sooner.
    cancellationSubscription = cancellationObservable.subscribe(new CrashlyticsLoggingSubscriber<String>() {
      @Override
      public void onNext(String cancelledPlayer) {
        showPlayButton();
      }
    });
    cancellationSubject.onNext(playerId);
  }

  protected synchronized void stopCancellationTimeout() {
    // Skips the call when no timeout has been started or it has already finished or been
    // cancelled.
    if (cancellationSubscription != null && !cancellationSubscription.isUnsubscribed()) {
      cancellationSubscription.unsubscribe();
    }
  }

  /**
   * The normal and cast button groups are mutually exclusive: each of these two methods shows one
   * group and hides the other.
   */
  protected synchronized void showMusicServiceButtonGroup() {
    playerBtnGroup.setVisibility(View.VISIBLE);
    castPlayerBtnGroup.setVisibility(View.GONE);
  }

  protected synchronized void showChromeCastButtonGroup() {
    playerBtnGroup.setVisibility(View.GONE);
    castPlayerBtnGroup.setVisibility(View.VISIBLE);
  }

  /**
   * Disabling as well as hiding keeps a stray click from reaching either click stream while
   * loading.
   */
  protected synchronized void showLoadingSpinner() {
    playButton.setEnabled(false);
    playButton.setVisibility(View.GONE);
    stopButton.setEnabled(false);
    stopButton.setVisibility(View.GONE);
    loadingSpinner.setVisibility(View.VISIBLE);
  }

  protected synchronized void showPlayButton() {
    playButton.setEnabled(true);
    playButton.setVisibility(View.VISIBLE);
    stopButton.setEnabled(false);
    stopButton.setVisibility(View.GONE);
    loadingSpinner.setVisibility(View.GONE);
  }

  protected synchronized void showStopButton() {
    playButton.setEnabled(false);
    playButton.setVisibility(View.GONE);
    stopButton.setEnabled(true);
    stopButton.setVisibility(View.VISIBLE);
    loadingSpinner.setVisibility(View.GONE);
  }

  /**
   * Cast counterparts of the three local button states, keeping exactly one of play, stop or
   * spinner visible in the cast group.
   */
  protected synchronized void showCastPlayButton() {
    castPlayBtn.setVisibility(View.VISIBLE);
    castPlayBtn.setEnabled(true);
    castStopBtn.setVisibility(View.GONE);
    castStopBtn.setEnabled(false);
    castLoadingSpinner.setVisibility(View.GONE);
  }

  protected synchronized void showCastStopButton() {
    castPlayBtn.setVisibility(View.GONE);
    castPlayBtn.setEnabled(false);
    castStopBtn.setVisibility(View.VISIBLE);
    castStopBtn.setEnabled(true);
    castLoadingSpinner.setVisibility(View.GONE);
  }

  protected synchronized void showCastLoadingSpinner() {
    castPlayBtn.setVisibility(View.GONE);
    castPlayBtn.setEnabled(false);
    castStopBtn.setVisibility(View.GONE);
    castStopBtn.setEnabled(false);
    castLoadingSpinner.setVisibility(View.VISIBLE);
  }

  private void displayNoNetworkMessage(boolean hasNetwork) {
    if (!hasNetwork) {
      SpannableStringBuilder noNetworkMsg = new SpannableStringBuilder();
      noNetworkMsg.append(getString(R.string.no_network_detected_message));
      // Both spans are set before the later appends and use SPAN_EXCLUSIVE_EXCLUSIVE, so only the
      // first message part is red and bold; the space and second part keep the default style.
      noNetworkMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Red)), 0, noNetworkMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      noNetworkMsg.setSpan(new StyleSpan(Typeface.BOLD), 0, noNetworkMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      noNetworkMsg.append(" ");
      noNetworkMsg.append(getString(R.string.no_network_detected_message_part_two));
      // LENGTH_INDEFINITE keeps the bar on screen until its action button dismisses it.
      final Snackbar snackbar = Snackbar.make(noNetworkMsgSnackbarLayout, noNetworkMsg, Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction(getString(R.string.content_unavailable_alert_btn), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          snackbar.dismiss();
        }
      });
      snackbar.show();
    }
  }


  /*********************************
   * Getters
   *******************************/

  public RadioactiveServiceClient getServiceClient() {
    return serviceClient;
  }

  public Observable<PlayerState> getPlayerStateObservable() {
    // Null until onResume has run initObservables at least once; subscribeToPlayerState reads it
    // after that.
    return playerStateObservable;
  }

  public Observable<View> getPlayButtonObservable() {
    return playButtonObservable;
  }

  public Observable<View> getStopButtonObservable() {
    return stopButtonObservable;
  }

  public Observable<View> getCastPlayBtnObservable() {
    return castPlayBtnObservable;
  }

  public Observable<View> getCastStopBtnObservable() {
    return castStopBtnObservable;
  }

  public ImageView getAlbumartImage() {
    return albumartImage;
  }

  public TextView getTrackLabel() {
    return trackLabel;
  }

  public TextView getArtistLabel() {
    return artistLabel;
  }

  public TextView getActiveProgrammeLabel() {
    return activeProgrammeLabel;
  }

  public ProgressBar getLoadingSpinner() {
    return loadingSpinner;
  }

  public View getPlayerMetadataView() {
    return playerMetadataView;
  }

  public ChromeCastHelper getChromeCastHelper() {
    // Null before the first onResume, and replaced by a new instance on each later resume.
    return chromeCastHelper;
  }

  public ImageButton getCastPlayBtn() {
    return castPlayBtn;
  }

  public ImageButton getCastStopBtn() {
    return castStopBtn;
  }

  public Observable<Map<String, AdswizzZones>> getAdswizzZonesObservable() {
    return adswizzZonesObservable;
  }

  public Observable<UserProfile> getUserProfileObservable() {
    return userProfileObservable;
  }

  public String getPlayerId() {
    return playerId;
  }

  public Observable<PlayQueueWithId> getCurrentPlayQueueWithIdObs() {
    return currentPlayQueueWithIdObs;
  }
}
