/*
 * Android service that plays either a streamed station or a stored play queue and mirrors playback
 * in a custom notification. Binder calls, notification taps, alarm intents, audio focus changes
 * and player statuses are all turned into events on eventSubj. One subscriber on the computation
 * scheduler feeds each event to the current MusicServiceState and publishes the state it returns
 * on stateSubject. That state is combined with playoutModeSubject and lastPlaybackInfoSubject to
 * redraw the notification and to decide what a notification button does. init must run before
 * anything else, and onStartCommand with extras must come before doStartPlayQueue because it
 * builds selectedItemHelper, the notification and its remote views.
 */
package sg.vallavio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.R;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.audio.StreamPlayerException;
import sg.vallavio.audio.bass.BassStreamPlayer;
import sg.vallavio.audio.bass.Player;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.SelectedItemHelper;

public class RadioactiveMusicService extends Service
{
	//Intent actions and extra keys
	public static final String NOTIFICATION_USE_BUTTONS_FLAG = "sg.vallavio.service.notification.useButtons";
	/**
	 * Read from the first start intent that has extras; setNotificationPendingIntentClass resolves
	 * it with Class.forName to build the notification's tap target, once.
	 */
	public static final String NOTIFICATION_LAUNCH_ACTIVITY_CLASS = "sg.vallavio.service.notification.launchClass";
	public static final String CONTENT_PROVIDER_AUTHORITY_KEY = "sg.vallavio.service.content.provider.key";
	/**
	 * Both keys are read only while selectedItemHelper is still null, so later intents cannot
	 * change the product id or authority.
	 */
	public static final String PRODUCT_ID_KEY = "sg.vallavio.service.product.id.key";
	public static final String AUTHORITY_KEY = "sg.vallavio.service.authority.key";
	/**
	 * A single toggle action; whether it stops, pauses, resumes or replays depends on the state
	 * and mode it is paired with in subscribeNotificationMediaEvent.
	 */
	public static final String ACTION_PLAYSTOP = "sg.vallavio.service.ACTION_PLAYSTOP";
	public static final String ACTION_PAUSE = "sg.vallavio.service.ACTION_PAUSE";
	public static final String ACTION_CLOSE = "notification.ACTION_CLOSE";
	/**
	 * The alarm start action replays only a station, and only from STOPPED or INTERRUPTED; the
	 * stop action stops only a station.
	 */
	public static final String ACTION_RECEIVE_ALARM_START_PLAY = "sg.vallavio.service.ACTION_RECEIVE_ALARM_START_PLAY";
	public static final String ACTION_RECEIVE_ALARM_STOP_PLAY = "sg.vallavio.service.ACTION_RECEIVE_ALARM_STOP_PLAY";

	/**
	 * The same id is used for startForeground, notify, cancel and the Picasso image targets, so
	 * every update replaces one notification.
	 */
	private static final int NOTIFICATION_ID = 999;
	public static final String SERVICE_LOGTAG = "RadioactiveMusicService";

	private Context context;

	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;

	private Scheduler eventThread;
	/**
	 * A BehaviorSubject, so a callback registered later still receives the current state at once.
	 */
	private BehaviorSubject<MusicServiceState> stateSubject;
	/**
	 * Holds what the notification play button and the alarm replay: station and configuration
	 * after a station start, the queue while in PLAY_QUEUE mode.
	 */
	private BehaviorSubject<NotificationPlayBackInfo> lastPlaybackInfoSubject;
	private AudioManager audioManager;
	private MusicPlayer stationPlayer;
	private BassStreamPlayer bassStreamPlayer;
	private ServicePlayQueueHelper servicePlayQueueHelper;
	private BehaviorSubject<MusicServiceEvent> eventSubj;
	private PublishSubject<Station> onStationUpdatedObs;
	/**
	 * Non-null once the play queue wiring exists; doStartPlayQueue checks it so the wiring is
	 * built only once per service instance.
	 */
	private Subscription playQueueWithPlayoutModeObsSubscription;
	private NotificationManager mNotificationManager ;
	private PublishSubject<String> playActionSubject;
	/**
	 * Holds no value until the first start call, so every combineLatest that includes it stays
	 * silent until then.
	 */
	private BehaviorSubject<PlayoutMode> playoutModeSubject;
	private Observable<PlayerStateWithMode> stateAndPlayoutModeObs;
	private SelectedItemHelper selectedItemHelper;

	private RemoteViews smallRemoteViews, bigRemoteViews;
	private Notification notification;
	/**
	 * Set only in onTaskRemoved; while true, updateNotificationMetadata and toggleLoadingCircle
	 * post nothing.
	 */
	private boolean isTaskRemoved = false;
	/**
	 * Set by cancelNotification and cleared when a PlayEvent puts the service back in the
	 * foreground; it gates every notification redraw.
	 */
	private boolean isNotificationClosed = false;
	private boolean bUseButtonsForNotification;

	/**
	 * Builds the service around a supplied player and context instead of the ones onCreate makes;
	 * init receives the context as a parameter, so it does not rely on the field being set first.
	 */
	public RadioactiveMusicService(MusicPlayer stationPlayer, Context context) {
		init(stationPlayer, context);
		this.context = context;
	}

	/**
	 * The system creates services through this no-argument constructor; onCreate then builds the
	 * player and runs init.
	 */
	public RadioactiveMusicService() {
	}

	/**
	 * Binder calls arrive on the binder thread pool. Each method either pushes an event or value
	 * into the subjects or talks to the player directly, so the state machine still handles the
	 * work on its own scheduler.
	 */
	public class MusicServiceStub extends IRadioactiveService.Stub {
		/**
		 * Both arguments are serialized objects. If the station cast fails, nothing plays. If only
		 * the configuration cast fails, the station is already assigned and plays with a null
		 * configuration.
		 */
		@Override
		public void doStartPlaybackWithStation(byte[] stationBytes, byte[] configurationBytes) {
			Station station = null;
			AdswizzConfiguration configuration = null;
			try {
				station = (Station) MiscUtils.bytesToObject(stationBytes);
				configuration = (AdswizzConfiguration) MiscUtils.bytesToObject(configurationBytes);
			} catch (ClassCastException e) {
				Log.e(SERVICE_LOGTAG, e.getMessage());
			}

			if(station != null) {

				// Focus is requested before the PlayEvent, so a focus gain can resume this station
				// with the same configuration.
				registerAudioFocusChangedListeners(new AudioFocusListeners(station, configuration));

				wakeLock.acquire();
				wifiLock.acquire();
				eventSubj.onNext(new PlayEvent(station, configuration));

				// Switching to STATION makes the play queue subscription skip later emissions,
				// because it reacts only to PLAY_QUEUE.
				playoutModeSubject.onNext(PlayoutMode.STATION);
				onStationUpdatedObs.onNext(station);
				// false selects the stop icon rather than the pause button in
				// updateNotificationButton.
				isPlayingFile = false;
				lastPlaybackInfoSubject.onNext(new NotificationPlayBackInfo(station, configuration));
			}
		}

		@Override
		public void doStartPlayQueue(String productId, String authority) {
			// Rejects the call only when both values are null or empty. A non-empty productId with
			// a null authority passes this check.
			if((productId == null || productId.isEmpty()) && (authority == null || authority.isEmpty()))
				throw new IllegalArgumentException("Product Id and Authority cannot be null");

			// Later calls skip the wiring and only push PLAY_QUEUE. The subscription made in
			// subscribeToPlayQueueWithPlayoutModeObs turns that mode into a PlayEvent for the
			// queue it pairs it with.
			if(playQueueWithPlayoutModeObsSubscription == null) {
				Observable<String> profileIdObs = createProfileIdObservable(productId, authority);
				Observable<Map<String, PlayQueue>> playQueueObs = createPlayQueueObservable(authority);
				Observable<PlayQueueWithId> playQueueWithIdObs = ObservableOps.toPlayQueueWithId(playQueueObs, profileIdObs);
				subscribeToPlayQueueWithPlayoutModeObs(playQueueWithIdObs);
				createAndSubscribeObsForNotifications(playQueueWithIdObs);
				// Must be set before the state machine calls writeQueueToDB, which throws when the
				// authority is null or empty.
				servicePlayQueueHelper.setAuthority(authority);
				subscribeToPlayQueueObs(playQueueWithIdObs);
			}
			// Pushed after the wiring, so the new subscriptions can receive the mode.
			playoutModeSubject.onNext(PlayoutMode.PLAY_QUEUE);
		}

		/**
		 * The event goes out before the locks are released. The locks are not reference counted,
		 * so one release drops every earlier acquire.
		 */
		@Override
		public void doPausePlayback() {
			eventSubj.onNext(new PauseEvent());

			if(wakeLock.isHeld()) {
				wakeLock.release();
			}

			if(wifiLock.isHeld()) {
				wifiLock.release();
			}

		}

		/**
		 * The locks are taken before ResumeEvent, so the CPU and wifi stay up while the stream
		 * reconnects.
		 */
		@Override
		public void doResumePlayback() {
			wakeLock.acquire();
			wifiLock.acquire();
			eventSubj.onNext(new ResumeEvent());
		}

		@Override
		public void doStopPlayback() {
			eventSubj.onNext(new StopEvent());

			if(wakeLock.isHeld()) {
				wakeLock.release();
			}

			if(wifiLock.isHeld()) {
				wifiLock.release();
			}
		}

		/**
		 * Seeks bypass the event state machine and go straight to the player.
		 */
		@Override
		public void doSeekToAudioFilePosition(int position) {
			stationPlayer.seekToFilePosition(position);
		}

		@Override
		public void unregisterCallback(IRadioactiveServiceCallback callback) {
			//TODO Unregister callback for remote observable
		}

		/**
		 * Each call adds six subscriptions that forward player data over the callback. The song,
		 * ad info, position and length forwarders unsubscribe themselves when the remote call
		 * throws. The state and file end forwarders only print the stack trace.
		 */
		@Override
		public void registerCallback(final IRadioactiveServiceCallback callback) {
			stateSubject.subscribe(new LoggingSubscriber<MusicServiceState>("MusicServiceState Obs") {

				@Override
				public void onNext(MusicServiceState state) {
					try {
						//Send the player state of the service state as its ordinal
						callback.onMusicStatusUpdated(state.getState().ordinal());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			});

			stationPlayer.getSongsObservable().subscribe(new LoggingSubscriber<Song>("Song Observable"){
				public void onNext(Song song) {
					try {
						// The interface carries objects as byte arrays, so the song is serialized
						// with MiscUtils.objectToBytes, the counterpart of the bytesToObject used
						// for station starts.
						callback.onSongUpdated(MiscUtils.objectToBytes(song));
					} catch (RemoteException e) {
						unsubscribe();
					}
				}
			});

			stationPlayer.getAdswizzInfoObservable().subscribe(new LoggingSubscriber<AdswizzInfo>("Adswizz Obs") {
				public void onNext(AdswizzInfo adswizzInfo) {

					try {
						callback.onAdswizzInfoAvailable(MiscUtils.objectToBytes(adswizzInfo));
					} catch (RemoteException e) {
						unsubscribe();
					}
				}
			});

			stationPlayer.getFileCurrentPositionObservable().subscribe(new LoggingSubscriber<Long>("Current Position Obs") {
				public void onNext(Long position) {
					try {
						callback.onFileCurrentPositionUpdated(position);
					} catch (RemoteException e) {
						unsubscribe();
					}

				}
			});

			stationPlayer.getFileTotalLengthObservable().subscribe(new LoggingSubscriber<Long>("File Total Length Obs"){
				public void onNext(Long length) {
					try {
						callback.onFileTotalLengthUpdated(length);
					} catch (RemoteException e){
						unsubscribe();
					}
				}
			});

			// The Integer payload is ignored; the callback receives no argument.
			stationPlayer.getFileEndObservable().subscribe(new LoggingSubscriber<Integer>("File End Obs") {
				public void onNext(Integer position) {
					try {
						callback.onFileEndUpdated();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Takes the application context before init, which reads the wifi, power and audio system
	 * services through it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			bassStreamPlayer = new BassStreamPlayer();
			stationPlayer = new MusicPlayer(bassStreamPlayer, getApplicationContext());
			init(stationPlayer, context);

		} catch (StreamPlayerException e) {
		}
	}

	/**
	 * Creates the locks, subjects and every long-lived subscription that the binder calls, start
	 * commands and notification rely on. The subjects are created before the combineLatest calls
	 * and subscriptions that reference them.
	 */
	private void init(final MusicPlayer stationPlayer, Context context) {

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// WIFI_MODE_FULL keeps the wifi radio active for streaming, and PARTIAL_WAKE_LOCK keeps
		// the CPU running while the screen is off.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadioactiveMusicService WifiLock");

		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioactiveMusicService WakeLock");

		//Each play or resume acquires the locks and one pause or stop releases them
		wifiLock.setReferenceCounted(false);
		wakeLock.setReferenceCounted(false);

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		this.stationPlayer = stationPlayer;
		servicePlayQueueHelper = new ServicePlayQueueHelper(context);
		playoutModeSubject = BehaviorSubject.create();
		playActionSubject = PublishSubject.create();

		stateSubject = BehaviorSubject.create();

		lastPlaybackInfoSubject = BehaviorSubject.create();

		//Combine latest merges a variable amount of observables.
		//One caveat is that if one of these observables does not emit a value, no values will be emitted
		//downstream.
		stateAndPlayoutModeObs = Observable.combineLatest(stateSubject.distinctUntilChanged(),
				playoutModeSubject, new Func2<MusicServiceState, PlayoutMode, PlayerStateWithMode>() {
					// The pair is rebuilt whenever the de-duplicated state or the mode changes. If
					// handleEvent returns an equal state, nothing new is emitted here, although
					// stateSubject itself still emits it.
					@Override
					public PlayerStateWithMode call(MusicServiceState musicServiceState, PlayoutMode playoutMode) {
						return new PlayerStateWithMode(musicServiceState, playoutMode);
					}
				});

		// observeOn delivers events one at a time in order, so handleEvent never runs concurrently
		// with itself even though events come from binder, main and player threads.
		eventThread = Schedulers.computation();

		//Events drive the service state machine on the computation scheduler
		eventSubj = BehaviorSubject.create(new CreateEvent());
		// Because the subject starts with CreateEvent, the first handleEvent call receives
		// CreateEvent, and that result is what first seeds stateSubject and the chains combined
		// with it.
		eventSubj.observeOn(eventThread)
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoggingSubscriber<MusicServiceEvent>("") {

					// The subscriber owns the current state. Each event replaces it with whatever
					// handleEvent returns.
					MusicServiceState state = new CreatedState(stationPlayer, servicePlayQueueHelper);

					@Override
					public void onNext(MusicServiceEvent event) {
						Log.i(SERVICE_LOGTAG, "music service event is "+event);
						// The new state is published before any notification work, so button
						// updates triggered by stateSubject see the post-event state.
						state = state.handleEvent(event);
						stateSubject.onNext(state);
						Log.i(SERVICE_LOGTAG, "music service state is "+state);

						if(event instanceof PlayEvent) {

							PlayEvent playEvent = ((PlayEvent) event);
							if(playEvent.getStation() != null) {
								Station station = playEvent.getStation();

								// The service is promoted to the foreground with the notification
								// built in onStartCommand, and the closed flag is cleared so
								// redraws resume.
								startForeground(NOTIFICATION_ID, notification);
								isNotificationClosed = false;
								// The station description fills the artist label and its name
								// fills the track label; the image comes from the first logo.
								updateNotificationMetadata(station.getDescription(), station.getName(), station.getLogos()[0].getUrlString());
							} else if (playEvent.getPlayQueueWithId() != null) {
								PlayQueue playQueue = playEvent.getPlayQueueWithId().getPlayQueue();
									if (playQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
										PlayQueueItem item = playQueue.getCurrentPlayingPlayQueueItem().get();
										startForeground(NOTIFICATION_ID, notification);
										isNotificationClosed = false;
										updateNotificationMetadata("", item.getPlaylistItem().getTitle(), item.getPlaylistItem().getImageUrlString());

								}
							}
						} else if(event instanceof StopEvent) {

							// Redraws the button for the state after the stop, unless the user has
							// closed the notification.
							if(!isNotificationClosed)
								updateNotificationButton(state.getState());
						}
					}
				});

		// Maps player statuses to events: DROPPED to StreamDisconnectedEvent, FINISHED to
		// FinishedEvent, PLAYING to StreamConnectedEvent. Other statuses send nothing.
		stationPlayer.getMusicPlayerEventObservable().subscribe(new LoggingSubscriber<Player.StreamPlayerStatus>(""){
			@Override
			public void onNext(Player.StreamPlayerStatus streamPlayerStatus) {
				if(streamPlayerStatus == Player.StreamPlayerStatus.DROPPED) {
					eventSubj.onNext(new StreamDisconnectedEvent());

				} else if (streamPlayerStatus == Player.StreamPlayerStatus.FINISHED) {
					eventSubj.onNext(new FinishedEvent());
				} else if (streamPlayerStatus == Player.StreamPlayerStatus.PLAYING) {
					eventSubj.onNext(new StreamConnectedEvent());
				}
			}
		});

		onStationUpdatedObs = PublishSubject.create();

		// Reacts to every published state, including repeats, to keep the play, stop and pause
		// buttons in step.
		stateSubject.subscribe(new LoggingSubscriber<MusicServiceState>(""){
			@Override
			public void onNext(MusicServiceState state) {
				PlayerState playerState = state.getState();
				if(!isNotificationClosed)
					updateNotificationButton(playerState);
			}
		});

		// Song metadata reaches the notification only while PLAYING in STATION mode. Queue item
		// metadata is drawn in createAndSubscribeObsForNotifications instead.
		Observable.combineLatest(stationPlayer.getSongsObservable(), stateAndPlayoutModeObs, new PairUp<Song, PlayerStateWithMode>())
				.subscribe(new LoggingSubscriber<Tuple2<Song, PlayerStateWithMode>>("") {
					@Override
					public void onNext(Tuple2<Song, PlayerStateWithMode> tuple2) {
						PlayerState playerState = tuple2.getB().getMusicServiceState().getState();
						PlayoutMode playoutMode = tuple2.getB().getPlayoutMode();

						Song song = tuple2.getA();
						if(!isNotificationClosed && playerState == PlayerState.PLAYING && playoutMode == PlayoutMode.STATION) {
							updateNotificationMetadata(song.getArtist(), song.getTrack(), song.getCoverUrl());
						}
					}
				});
		// Called last because it combines stateAndPlayoutModeObs and lastPlaybackInfoSubject, both
		// created above.
		subscribeNotificationMediaEvent();
	}

	/**
	 * Immutable pairing of a service state with the mode it was reached in, so a subscriber can
	 * tell a playing station from a playing queue.
	 */
	private class PlayerStateWithMode {
		private MusicServiceState musicServiceState;
		private PlayoutMode playoutMode;
		public PlayerStateWithMode(MusicServiceState musicServiceState, PlayoutMode playoutMode) {
			this.musicServiceState = musicServiceState;
			this.playoutMode = playoutMode;
		}

		public MusicServiceState getMusicServiceState() {
			return musicServiceState;
		}

		public PlayoutMode getPlayoutMode() {
			return playoutMode;
		}
	}

	/**
	 * Immutable pairing of state, mode and the last playback info, consumed when a notification or
	 * alarm action arrives.
	 */
	private class PlayerStateAndPlaybackInfo {
		private PlayerStateWithMode playerStateWithMode;
		private NotificationPlayBackInfo notificationPlayBackInfo;

		public PlayerStateAndPlaybackInfo(PlayerStateWithMode playerStateWithMode, NotificationPlayBackInfo notificationPlayBackInfo) {
			this.playerStateWithMode = playerStateWithMode;
			this.notificationPlayBackInfo = notificationPlayBackInfo;
		}

		public PlayerStateWithMode getPlayerStateWithMode() {
			return playerStateWithMode;
		}

		public NotificationPlayBackInfo getNotificationPlayBackInfo() {
			return notificationPlayBackInfo;
		}
	}

	/**
	 * Filled by exactly one of the two constructors: station and configuration, or the queue. The
	 * other fields stay null, and consumers pick fields by playout mode rather than by checking
	 * for null.
	 */
	private class NotificationPlayBackInfo {
		private Station station;
		private AdswizzConfiguration configuration;
		private PlayQueueWithId playQueueWithId;

		public NotificationPlayBackInfo(Station station, AdswizzConfiguration configuration) {
			this.station = station;
			this.configuration = configuration;
		}

		public NotificationPlayBackInfo(PlayQueueWithId playQueueWithId) {
			this.playQueueWithId = playQueueWithId;
		}

		public Station getStation() {
			return station;
		}

		public AdswizzConfiguration getConfiguration() {
			return configuration;
		}

		public PlayQueueWithId getPlayQueueWithId() {
			return playQueueWithId;
		}
	}

	/**
	 * Each bind gets a new stub, but all stubs act on this service's shared fields and subjects.
	 */
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return new MusicServiceStub();
	}

	/**
	 * Created during field initialization without a Looper, so it posts to the thread that
	 * constructed the service. It moves Picasso loads off the computation thread that calls
	 * updateNotificationMetadata.
	 */
	private Handler mHandler = new Handler();
	/**
	 * true while a queue plays and false for a station; updateNotificationButton uses it to choose
	 * the pause button or the stop icon.
	 */
	private boolean isPlayingFile = false;

	/**
	 * Extras from the first intent that carries them set up the helper and the notification. The
	 * action string, if any, is then forwarded to playActionSubject.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent != null) {
			if(intent.getExtras() != null) {
				if(selectedItemHelper == null) {
					String productId = intent.getStringExtra(PRODUCT_ID_KEY);
					String authority = intent.getStringExtra(AUTHORITY_KEY);
					selectedItemHelper = new SelectedItemHelper(context, productId, authority);
				}

				// The notification is built once, so its tap target and the button flag are fixed
				// by the first intent with extras.
				if(notification == null) {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
					builder.setSmallIcon(R.drawable.ic_radio);
					builder.setOngoing(false);

					notification = builder.build();
					// Runs after build because it writes contentIntent into the notification just
					// created.
					setNotificationPendingIntentClass(intent.getExtras().getString(NOTIFICATION_LAUNCH_ACTIVITY_CLASS));
					bUseButtonsForNotification = intent.getExtras().getBoolean(NOTIFICATION_USE_BUTTONS_FLAG);

					// Remote views exist only once this runs. updateNotificationMetadata and
					// updateNotificationButton write into them.
					if(!isNotificationClosed)
						prepareRemoteViews();
				}
			}

			String action = intent.getAction();
			if(action != null && !action.isEmpty()) {

				if (action.equals(ACTION_PLAYSTOP)) {
					// The spinner appears at once and hides when the next state reaches
					// updateNotificationButton or new metadata is drawn.
					toggleLoadingCircle(true);
					playActionSubject.onNext(ACTION_PLAYSTOP);

				} else if (action.equals(ACTION_PAUSE)) {
					toggleLoadingCircle(true);
					playActionSubject.onNext(ACTION_PAUSE);

				} else if (action.equals(ACTION_CLOSE)) {
					// Close shows no spinner, because cancelNotification removes the notification
					// anyway.
					playActionSubject.onNext(ACTION_CLOSE);

				} else if (action.equals(ACTION_RECEIVE_ALARM_START_PLAY)) {
					playActionSubject.onNext(ACTION_RECEIVE_ALARM_START_PLAY);
				}  else if (action.equals(ACTION_RECEIVE_ALARM_STOP_PLAY)) {
					playActionSubject.onNext(ACTION_RECEIVE_ALARM_STOP_PLAY);
				}

			}
		}

		// Returns the base class's default restart mode for started services.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * stateAndPlaybackInfoObs produces nothing until a start call has set the mode and the
	 * playback info, so it needs an earlier play before it can pair an action with a state.
	 */
	private void subscribeNotificationMediaEvent() {

		Observable<PlayerStateAndPlaybackInfo> stateAndPlaybackInfoObs =
				Observable.combineLatest(stateAndPlayoutModeObs,
						lastPlaybackInfoSubject,
						new Func2<PlayerStateWithMode, NotificationPlayBackInfo, PlayerStateAndPlaybackInfo>() {
							@Override
							public PlayerStateAndPlaybackInfo call(PlayerStateWithMode playerStateWithMode, NotificationPlayBackInfo notificationPlayBackInfo) {
								return new PlayerStateAndPlaybackInfo(playerStateWithMode, notificationPlayBackInfo);
							}
						});

		ObservableOps.mergeWithLatest(playActionSubject, stateAndPlaybackInfoObs)
				.subscribe(new LoggingSubscriber<Tuple2<String, PlayerStateAndPlaybackInfo>>("") {
					@Override
					public void onNext(Tuple2<String, PlayerStateAndPlaybackInfo> tuple2) {

						String action = tuple2.getA();
						PlayerStateAndPlaybackInfo playerStateAndPlaybackInfo = tuple2.getB();
						PlayerStateWithMode playerStateWithMode = playerStateAndPlaybackInfo.getPlayerStateWithMode();

						PlayerState playerState = playerStateWithMode.getMusicServiceState().getState();

						PlayoutMode playoutMode = playerStateWithMode.getPlayoutMode();

						Station station = playerStateAndPlaybackInfo.getNotificationPlayBackInfo().getStation();
						AdswizzConfiguration configuration =playerStateAndPlaybackInfo.getNotificationPlayBackInfo().getConfiguration();

						PlayQueueWithId playQueueWithId = playerStateAndPlaybackInfo.getNotificationPlayBackInfo().getPlayQueueWithId();

						//Handle playstop event
						if(action.equals(ACTION_PLAYSTOP)) {
							// Worked cases: PLAYING station gives StopEvent. PLAYING queue gives
							// PauseEvent. PAUSED queue gives ResumeEvent. STOPPED, ERROR or
							// INTERRUPTED replays the saved station or queue. PAUSED station
							// matches no branch and does nothing.
							if(playerState == PlayerState.PLAYING && playoutMode == PlayoutMode.STATION)
								eventSubj.onNext(new StopEvent());
							else if(playerState == PlayerState.PLAYING && playoutMode == PlayoutMode.PLAY_QUEUE)
								eventSubj.onNext(new PauseEvent());
							else if(playerState == PlayerState.STOPPED || playerState == PlayerState.ERROR || playerState == PlayerState.INTERRUPTED) {
								// Focus is registered again before replaying, in the same order as
								// the binder start, so a later focus gain resumes the right
								// content.
								if(playoutMode == PlayoutMode.STATION) {

									registerAudioFocusChangedListeners(new AudioFocusListeners(station, configuration));
									eventSubj.onNext(new PlayEvent(station, configuration));
								}
								else if(playoutMode == PlayoutMode.PLAY_QUEUE) {

									registerAudioFocusChangedListeners(new AudioFocusListeners(playQueueWithId));
									eventSubj.onNext(new PlayEvent(playQueueWithId));
								}

							}
							else if(playerState == PlayerState.PAUSED && playoutMode == PlayoutMode.PLAY_QUEUE)
								eventSubj.onNext(new ResumeEvent());
						}

						//Handle pause event
						if(action.equals(ACTION_PAUSE) && playerState == PlayerState.PLAYING && playoutMode == PlayoutMode.PLAY_QUEUE)
							eventSubj.onNext(new PauseEvent());

						//Handle close event
						if(action.equals(ACTION_CLOSE)) {
							// The notification is cancelled before the stop, so the closed flag is
							// already set when the StopEvent handler checks it and skips its
							// redraw.
							cancelNotification();
							eventSubj.onNext(new StopEvent());
						}

						//Handle alarm receiver start play event
						if(action.equals(ACTION_RECEIVE_ALARM_START_PLAY) && (playerState == PlayerState.STOPPED ||
							playerState == PlayerState.INTERRUPTED)) {
							// Replays the saved station and configuration. In PLAY_QUEUE mode the
							// alarm start does nothing.
							if(playoutMode == PlayoutMode.STATION)
								eventSubj.onNext(new PlayEvent(station, configuration));
						}

						//Handle alarm receiver stop play event
						if(action.equals(ACTION_RECEIVE_ALARM_STOP_PLAY)) {
							// Stops regardless of the current state, but only in STATION mode.
							if(playoutMode == PlayoutMode.STATION)
								eventSubj.onNext(new StopEvent());
						}
					}
				});
	}

	/**
	 * Depends on selectedItemHelper, which onStartCommand creates, so it must not run before a
	 * start intent with extras.
	 */
	private void createAndSubscribeObsForNotifications(Observable<PlayQueueWithId> playQueueWithIdObs) {

		//Create podcast notification metadata observable only when there is a podcast that is selected
		Observable<PlaylistItem> podcastNotificationMetaDataObs =  Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(),
				playQueueWithIdObs, new Func2<SelectedItem, PlayQueueWithId, PlaylistItem>() {
					// Yields the current queue item's playlist item only when the selected item is
					// a PODCAST and the queue has a current item; otherwise null, which the filter
					// drops. distinctUntilChanged keeps the same item from redrawing twice.
					@Override
					public PlaylistItem call(SelectedItem selectedItem, PlayQueueWithId playQueueWithId) {
						PlaylistItem playlistItem = null;
						if(selectedItem.getPlaybackType() == PlaybackType.PODCAST) {

							if(playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
								PlayQueueItem item = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
								playlistItem = item.getPlaylistItem();
							}
						}
						return playlistItem;
					}
				}).filter(new NonNullFilter()).distinctUntilChanged();

		//Create podcast notification observable combining podcast notification metadata observable and state and playoutmode observable
		Observable<Tuple2<PlaylistItem,PlayerStateWithMode>> podcastNotificationObservable =
				Observable.combineLatest(podcastNotificationMetaDataObs, stateAndPlayoutModeObs, new PairUp<PlaylistItem, PlayerStateWithMode>());

		podcastNotificationObservable.subscribe(new LoggingSubscriber<Tuple2<PlaylistItem, PlayerStateWithMode>>("") {
			@Override
			public void onNext(Tuple2<PlaylistItem, PlayerStateWithMode> tuple2) {

				PlayerState playerState = tuple2.getB().getMusicServiceState().getState();

				PlayoutMode playoutMode = tuple2.getB().getPlayoutMode();
				PlaylistItem item = tuple2.getA();

				// Queue metadata shows only while PLAYING in PLAY_QUEUE mode. An empty artist
				// hides the artist label.
				if(!isNotificationClosed && playerState == PlayerState.PLAYING && playoutMode == PlayoutMode.PLAY_QUEUE)
					updateNotificationMetadata("", item.getTitle(), item.getImageUrlString());

			}
		});

	}

	/**
	 * The flag is set first so that notification updates caused by the StopEvent post nothing.
	 * Then the notification is removed and the service stops itself.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		isTaskRemoved = true;
		eventSubj.onNext(new StopEvent());
		cancelNotification();
		stopSelf();
	}


	/**
	 * Releases only locks that are held. A pause or stop may already have released them.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public void onDestroy() {
        super.onDestroy();

        //Stop the cookie sync thread on pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // createInstance comes first because getInstance throws IllegalStateException when no
            // instance exists.
            CookieSyncManager.createInstance(this.getApplicationContext());
            CookieSyncManager.getInstance().stopSync();
        }

        if(wakeLock.isHeld())
        	wakeLock.release();

        if(wifiLock.isHeld())
        	wifiLock.release();
    }

	/**
	 * Emits the profile id stored under productId. A map without that key maps to null, which the
	 * filter drops, so nothing emits until that profile exists.
	 */
	private Observable<String> createProfileIdObservable(final String productId, final String authority) {
		return new UserProfileObservable(authority).create(context.getContentResolver())
				.map(new Func1<Map<String, UserProfile>, String>() {
					@Override
					public String call(Map<String, UserProfile> stringUserProfileMap) {
						String result = null;
						if(stringUserProfileMap.containsKey(productId))
							result = stringUserProfileMap.get(productId).getId();

						return result;
					}
				}).filter(new NonNullFilter());
	}

	/**
	 * Queues come from the content provider under the given authority, keyed by id.
	 */
	private Observable<Map<String, PlayQueue>> createPlayQueueObservable(final String authority) {
		return new PlayQueueObservable(authority)
				.create(context.getContentResolver());
	}

	/**
	 * Each distinct queue change becomes an UpdateQueueEvent, paired with the currently selected
	 * item.
	 */
	private void subscribeToPlayQueueObs(Observable<PlayQueueWithId> playQueueWithIdObs) {
		ObservableOps.mergeWithLatest(playQueueWithIdObs.distinctUntilChanged(), selectedItemHelper.getSelectedItemObservable())
		.subscribe(new LoggingSubscriber<Tuple2<PlayQueueWithId,SelectedItem>>(""){
			@Override
			public void onNext(Tuple2<PlayQueueWithId, SelectedItem> tuple2) {

				PlayQueueWithId playQueueWithId = tuple2.getA();
                eventSubj.onNext(new UpdateQueueEvent(playQueueWithId));
				//The notification and the alarm replay the queue only while the queue is what plays
				if(playoutModeSubject.getValue() == PlayoutMode.PLAY_QUEUE)
					lastPlaybackInfoSubject.onNext(new NotificationPlayBackInfo(playQueueWithId));

                // For podcasts, the selected item follows the queue's current item, so the stored
                // id and URL change as playback advances.
                if(tuple2.getB().getPlaybackType() == PlaybackType.PODCAST)
                {
					//Keep the selected item in sync with the currently playing queue item
                	updateSelectedItem(playQueueWithId.getPlayQueue());

				}
            }
		});

	}

	/**
	 * Turns PLAY_QUEUE mode into playback. The returned subscription is what marks the play queue
	 * wiring as built.
	 */
	public void subscribeToPlayQueueWithPlayoutModeObs(Observable<PlayQueueWithId> playQueueWithIdObs) {
		playQueueWithPlayoutModeObsSubscription = ObservableOps.mergeWithLatest(playoutModeSubject, playQueueWithIdObs)
		.subscribe(new LoggingSubscriber<Tuple2<PlayoutMode, PlayQueueWithId>>("PlayQueue"){

			@Override
			public void onNext(Tuple2<PlayoutMode, PlayQueueWithId> tuple2) {
				PlayoutMode mode = tuple2.getA();
				PlayQueueWithId playQueueWithId = tuple2.getB();

				// STATION emissions are ignored here, so switching to a station does not replay
				// the queue.
				if(mode == PlayoutMode.PLAY_QUEUE) {
					isPlayingFile = true;
					registerAudioFocusChangedListeners(new AudioFocusListeners(playQueueWithId));
					eventSubj.onNext(new PlayEvent(playQueueWithId));
					lastPlaybackInfoSubject.onNext(new NotificationPlayBackInfo(playQueueWithId));
					// Publishes the item now playing through selectedItemHelper as soon as
					// playback starts.
					updateSelectedItem(playQueueWithId.getPlayQueue());
				}
			}
		});
	}

	/**
	 * Runs at most once, because pendingIntent stays set. An unknown class name only prints the
	 * stack trace and leaves the notification without a tap action.
	 */
	private void setNotificationPendingIntentClass(String launchActivityClass) {
		if(pendingIntent == null && launchActivityClass != null) {
			try {
				Class intentClass =Class.forName(launchActivityClass);
				Intent notificationIntent = new Intent(getApplicationContext(), intentClass);
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the activity
				// forward instead of starting another.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				pendingIntent = PendingIntent.getActivity(this,0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pendingIntent;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private PendingIntent pendingIntent = null;

	/**
	 * Every button's PendingIntent targets this service, so a tap arrives in onStartCommand with
	 * the action set here and continues through playActionSubject.
	 */
	private void prepareRemoteViews() {
		smallRemoteViews = new RemoteViews(getPackageName(), R.layout.music_control_notification_small);
		bigRemoteViews = new RemoteViews(getPackageName(), R.layout.music_control_notification_big);

		Intent playIntent = new Intent(getApplicationContext(), RadioactiveMusicService.class);
		playIntent.setAction(ACTION_PLAYSTOP);
		PendingIntent playPendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_ACTION_PLAYSTOP, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		smallRemoteViews.setOnClickPendingIntent(R.id.music_control_notification_btn_playstop, playPendingIntent);
		bigRemoteViews.setOnClickPendingIntent(R.id.music_control_notification_btn_playstop_layout, playPendingIntent);

		Intent pauseIntent = new Intent(getApplicationContext(), RadioactiveMusicService.class);
		pauseIntent.setAction(ACTION_PAUSE);
		PendingIntent pausePendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_PAUSE, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		smallRemoteViews.setOnClickPendingIntent(R.id.music_control_notification_btn_pause, pausePendingIntent);
		bigRemoteViews.setOnClickPendingIntent(R.id.music_control_notification_btn_pause_layout, pausePendingIntent);

		Intent closeIntent = new Intent(getApplicationContext(), RadioactiveMusicService.class);
		closeIntent.setAction(ACTION_CLOSE);
		PendingIntent closePendingIntent = PendingIntent.getService(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		smallRemoteViews.setOnClickPendingIntent(R.id.music_control_notification_close_view, closePendingIntent);
		bigRemoteViews.setOnClickPendingIntent(R.id.music_control_notification_close_view, closePendingIntent);

		// max 0, progress 0 and indeterminate true make the loading circle a spinner rather than a
		// progress bar.
		smallRemoteViews.setProgressBar(R.id.music_control_notification__loading_circle, 0, 0, true);
	}

	private static final int REQUEST_ACTION_PLAYSTOP = 101;
	private static final int REQUEST_PAUSE = 102;

	/**
	 * For artist and track, null leaves the label as it was, empty hides it, and any other text
	 * shows it. For example, queue items pass "" as the artist, so the artist label is hidden.
	 */
	private void updateNotificationMetadata(String artist, String track, final String imageUrl) {

		if(artist != null) {
			if(artist.isEmpty()) {
				smallRemoteViews.setViewVisibility(R.id.music_control_nofitication_small__lbl_artist, View.GONE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification__lbl_artist, View.GONE);
			} else {
				smallRemoteViews.setViewVisibility(R.id.music_control_nofitication_small__lbl_artist, View.VISIBLE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification__lbl_artist, View.VISIBLE);

				smallRemoteViews.setTextViewText(R.id.music_control_nofitication_small__lbl_artist, artist);
				bigRemoteViews.setTextViewText(R.id.music_control_notification__lbl_artist, artist);
			}
		}

		if(track != null) {
			if(track.isEmpty()) {
				smallRemoteViews.setViewVisibility(R.id.music_control_nofitication_small__lbl_track, View.GONE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification__lbl_track, View.GONE);
			} else {
				smallRemoteViews.setViewVisibility(R.id.music_control_nofitication_small__lbl_track, View.VISIBLE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification__lbl_track, View.VISIBLE);

				smallRemoteViews.setTextViewText(R.id.music_control_nofitication_small__lbl_track, track);
				bigRemoteViews.setTextViewText(R.id.music_control_notification__lbl_track, track);
			}
		}


		//Reset state of loading circle to gone
		smallRemoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.GONE);
		bigRemoteViews.setViewVisibility(R.id.music_control_notification__loading_circle,View.GONE);

		// The button layout follows the flag read from the start intent; an absent extra reads as
		// false and hides the buttons.
		if(!bUseButtonsForNotification) {
			smallRemoteViews.setViewVisibility(R.id.music_control_notification__btn_layout, View.GONE);
			bigRemoteViews.setViewVisibility(R.id.music_control_notification__btn_layout, View.GONE);
		} else {
			smallRemoteViews.setViewVisibility(R.id.music_control_notification__btn_layout, View.VISIBLE);
			bigRemoteViews.setViewVisibility(R.id.music_control_notification__btn_layout, View.VISIBLE);
		}

		// Both layouts are assigned to the notification before posting, so the small and expanded
		// forms stay consistent.
		notification.contentView = smallRemoteViews;
		notification.bigContentView = bigRemoteViews;

		//Only post the notification while the task is still alive
		if(!isTaskRemoved) {

			// The text is posted first; the album art follows asynchronously below.
			mNotificationManager.notify(NOTIFICATION_ID, notification);

			//Update album art async
			if(imageUrl != null && !imageUrl.isEmpty()) {
				// Picasso's RemoteViews target loads the image into each layout and posts the
				// notification again under NOTIFICATION_ID once the image arrives.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						Picasso.with(getApplicationContext()).load(imageUrl).into(notification.contentView, R.id.music_control_notification_small__img_albumart, NOTIFICATION_ID, notification);
						Picasso.with(getApplicationContext()).load(imageUrl).into(notification.bigContentView, R.id.music_control_notification__img_albumart, NOTIFICATION_ID, notification);
					}
				});
			}
		}
	}

	/**
	 * PLAYING shows the pause button for a queue or the stop icon for a station. Idle states show
	 * the play icon. RECONNECTING shows only the spinner. Any other state changes nothing.
	 */
	private void updateNotificationButton(PlayerState playerState) {
		if(playerState == PlayerState.PLAYING)
		{
			if(isPlayingFile) {
				smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_pause, View.VISIBLE);
				smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_playstop, View.GONE);

				bigRemoteViews.setViewVisibility(R.id.music_control_notification_btn_pause_layout, View.VISIBLE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification_btn_playstop_layout, View.GONE);
			} else {
				smallRemoteViews.setImageViewResource(R.id.music_control_notification_btn_playstop, R.drawable.notification__btn_stop);
				smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_playstop, View.VISIBLE);
				smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_pause, View.GONE);

				bigRemoteViews.setImageViewResource(R.id.music_control_notification_img_playstop, R.drawable.notification__btn_stop);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification_btn_playstop_layout, View.VISIBLE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification_btn_pause_layout, View.GONE);
			}
			// This method does not call notify itself; toggleLoadingCircle posts the notification,
			// which is what makes the button change visible.
			toggleLoadingCircle(false);
		} else if (playerState == PlayerState.STOPPED || playerState==PlayerState.INTERRUPTED||
				playerState == PlayerState.ERROR || playerState == PlayerState.PAUSED ||
				playerState == PlayerState.CREATED) {
			// STOPPED, INTERRUPTED, ERROR, PAUSED and CREATED all offer play. Tapping it then goes
			// through the ACTION_PLAYSTOP branch, which resumes a paused queue and replays from
			// the other idle states.
			smallRemoteViews.setImageViewResource(R.id.music_control_notification_btn_playstop, R.drawable.notification__btn_play);
			smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_playstop, View.VISIBLE);
			smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_pause, View.GONE);

			bigRemoteViews.setImageViewResource(R.id.music_control_notification_img_playstop, R.drawable.notification__btn_play);
			bigRemoteViews.setViewVisibility(R.id.music_control_notification_btn_playstop_layout, View.VISIBLE);
			bigRemoteViews.setViewVisibility(R.id.music_control_notification_btn_pause_layout, View.GONE);

			toggleLoadingCircle(false);
		} else if (playerState == PlayerState.RECONNECTING) {
			toggleLoadingCircle(true);
		}
	}

	/**
	 * Does nothing if onCreate has not yet obtained the notification manager.
	 */
	private void cancelNotification() {
		 if(mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFICATION_ID);
			// true also removes the foreground notification, so the service is no longer
			// foreground until the next PlayEvent.
			stopForeground(true);
			isNotificationClosed = true;
		 }
	}

	/**
	 * Skips all work once the task is removed or the notification is closed, so a closed
	 * notification is not brought back by a spinner update.
	 */
	private void toggleLoadingCircle(boolean isLoading) {
		if(!isTaskRemoved && !isNotificationClosed) {

			if (isLoading) {
				smallRemoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.VISIBLE);
				smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_layout, View.GONE);

				bigRemoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.VISIBLE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification__btn_layout, View.GONE);
			} else {
				smallRemoteViews.setViewVisibility(R.id.music_control_notification_btn_layout, View.VISIBLE);
				smallRemoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.GONE);

				bigRemoteViews.setViewVisibility(R.id.music_control_notification__btn_layout, View.VISIBLE);
				bigRemoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.GONE);
			}

			// Posts the notification again, which also shows any button changes made just before
			// this call.
			mNotificationManager.notify(NOTIFICATION_ID, notification);


		}
	}

	/**
	 * Each instance remembers what was playing when focus was requested, so a focus gain can
	 * resume that station or queue.
	 */
	private class AudioFocusListeners implements AudioManager.OnAudioFocusChangeListener {

		private Station station;
		private AdswizzConfiguration adswizzConfiguration;
		private PlayQueueWithId playQueueWithId;

		public AudioFocusListeners(Station station, AdswizzConfiguration adswizzConfiguration) {
			this.station = station;
			this.adswizzConfiguration = adswizzConfiguration;
		}

		/**
		 * For a queue, the configuration comes from the current item, if the queue has one.
		 */
		public AudioFocusListeners(PlayQueueWithId playQueueWithId) {
			this.playQueueWithId = playQueueWithId;
			if (playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
				PlayQueueItem item = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
				adswizzConfiguration = item.getAdswizzConfiguration();
			}
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				// A permanent loss interrupts playback, abandons focus and clears the flag, so the
				// next registration does not abandon focus a second time.
				case AudioManager.AUDIOFOCUS_LOSS: {
					eventSubj.onNext(new InterruptionStartedEvent());
					audioFocusRequested = false;
					audioManager.abandonAudioFocus(this);

					break;
				}
				// A gain resumes the saved station or queue. When neither is set, no event is
				// sent.
				case AudioManager.AUDIOFOCUS_GAIN: {

						if(station != null) {

							eventSubj.onNext(new InterruptionFinishedEvent(station, adswizzConfiguration));
						} else if (playQueueWithId != null){

							eventSubj.onNext(new InterruptionFinishedEvent(playQueueWithId));
						}
					break;
				}
				// A transient loss interrupts but keeps the request, so the later gain still
				// reaches this listener. Other focus changes, such as a loss with ducking, send no
				// event.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {

					eventSubj.onNext(new InterruptionStartedEvent());
					break;
				}
			}
		}
	}

	/**
	 * true while audioFocusListeners holds an active focus request.
	 */
	private boolean audioFocusRequested;
	private AudioFocusListeners audioFocusListeners;
	/**
	 * Called before each play with the listener for the new content.
	 */
	private void registerAudioFocusChangedListeners(AudioFocusListeners listeners) {
		//The listener holding focus gives way to the one for what plays now, which a regained focus resumes
		if(audioFocusRequested)
			audioManager.abandonAudioFocus(audioFocusListeners);
		audioFocusListeners = listeners;
		// Requests lasting focus on the music stream for the new listener.
		audioManager.requestAudioFocus(listeners, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		audioFocusRequested = true;
	}

	/**
	 * Which source the notification and the action handlers act on; set by the binder start calls.
	 */
	private enum PlayoutMode {
		PLAY_QUEUE, STATION
	}

	/**
	 * Given to CreatedState. Its writeQueueToDB stores queues through the content provider under
	 * the authority set in doStartPlayQueue.
	 */
	private class ServicePlayQueueHelper implements QueueHelperInterface {
		private Context context;
		private String authority;
		private ContentProviderHelper<PlayQueue> contentProviderHelper;

		public ServicePlayQueueHelper(Context context) {
			this.context = context;
		}

		public void setAuthority(String authority) {
			this.authority = authority;
		}

		@Override
		public void writeQueueToDB(String id, PlayQueue playQueue) {

			if(authority == null || authority.isEmpty())
				throw new IllegalArgumentException("Authority cannot be null or empty");

			// The helper is built on the first write and reused, so the URI is fixed by the
			// authority present at that first write.
			if(contentProviderHelper == null){
				contentProviderHelper = new ContentProviderHelper<PlayQueue>(context.getContentResolver(),
						RadioactiveContentProvider.getUserPlayQueueUri(authority), new PlayQueueJsonMarshaller());
			}
			contentProviderHelper.store(id, playQueue);
			// After storing, the selected item is updated from the stored queue's current item.
			updateSelectedItem(playQueue);
		}
	}

	/**
	 * With no current item, the id becomes "" and the URL null. Needs selectedItemHelper from
	 * onStartCommand.
	 */
	private void updateSelectedItem(PlayQueue playQueue) {
		if(playQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
			PlayQueueItem item = playQueue.getCurrentPlayingPlayQueueItem().get();
			selectedItemHelper.setPlayingPlayQueueItemIdAndURL(item.getId(), item.getPlaylistItem().getUrl());
		} else {
			selectedItemHelper.setPlayingPlayQueueItemIdAndURL("", null);
		}
	}
}
