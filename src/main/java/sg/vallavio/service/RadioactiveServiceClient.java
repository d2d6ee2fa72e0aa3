/*
 * Keeps one shared client that starts and binds the music service, then turns the service's
 * callbacks into Rx streams for the app. Each command (play, pause, seek and so on) subscribes to
 * the connection-state BehaviorSubject and calls the service when CONNECTED is seen, then
 * unsubscribes. A command issued before binding therefore waits until the connection is made, and
 * one issued while connected runs at once. Service callbacks feed the song, ad info, player status
 * and file position, length and end subjects. Ad info, and songs paired with the current ad
 * configuration, drive two pipelines that fetch companion images on new threads and merge into one
 * display stream. setNotificationAttributes must run before connect to affect the service intent.
 */
package sg.vallavio.service;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;

import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.ExceptionLogger;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzAfrClient;
import sg.vallavio.adwizz.AdswizzCompanionDisplay;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.integration.ValidItemFilter;
import sg.vallavio.utils.MiscUtils;

public class RadioactiveServiceClient {
	
	
	public static enum ConnectionState {
		CONNECTED, DISCONNECTED, ERROR, UNKNOWN
	}

	private boolean bUserPlayStopButtons;
	
	/**
	 * Lazily creates the single client under the class lock, so every caller shares the same
	 * subjects and service binding.
	 */
	public static synchronized RadioactiveServiceClient getInstance() {
		if (instance == null) {
			instance = new RadioactiveServiceClient();
		}
		return instance;
	}

	private RadioactiveServiceClientServiceConnection connection;

	private BehaviorSubject<ConnectionState> connectionStateSubject;
	private BehaviorSubject<PlayerState> playerStateSubject;
	private BehaviorSubject<Tuple2<AdswizzInfo,LocalDateTime>> adswizzInfoSubject;
	private BehaviorSubject<AdswizzConfiguration> adswizzConfigSubject;
	private Observable<AdswizzConfiguration> adswizzConfigurationObservable;
	
	private Observable<AdswizzInfo> adswizzInfoObservable;
	private BehaviorSubject<Song> songSubject;

	private static RadioactiveServiceClient instance;

 
	private RadioactiveServiceClientServiceCallbacks callback;

	private IRadioactiveService service;

	
	private ExceptionLogger logger;

	private Observable<Tuple2<Song,AdswizzConfiguration>> onMetadataObs;

	private BehaviorSubject<Long> currentPositionSubject;

	private BehaviorSubject<Long> fileTotalLengthSubject;

	private PublishSubject<Integer> fileEndSubject;
 

	private AdswizzAfrClient adswizzAfrClient;

	private Observable<AdswizzCompanionDisplay> companionObs;

	private Observable<AdswizzCompanionDisplay> onMetaCompanionObs;

	private PublishSubject<AdswizzCompanionDisplay> companionDisplayObs;

	private Subscription playQueueStateSubscription;

	private String fullyQualifiedClassName;
	
	/**
	 * Builds every stream once. The companion pipelines are subscribed here, so they run for the
	 * whole life of the singleton.
	 */
	protected RadioactiveServiceClient() {
		// Seeded with UNKNOWN so that commands issued before connect() wait instead of calling a
		// null service.
		this.connectionStateSubject = BehaviorSubject.create(ConnectionState.UNKNOWN);
		this.playerStateSubject = BehaviorSubject.create();
		// Seeded with null so the subject has a value at once; NonNullFilter keeps this seed out
		// of adswizzInfoObservable.
		this.adswizzInfoSubject = BehaviorSubject.create((Tuple2<AdswizzInfo, LocalDateTime>) null); 
		
		this.adswizzConfigSubject = BehaviorSubject.create((AdswizzConfiguration) null);
		// A null configuration pushed into the subject never reaches subscribers, so they keep
		// seeing the last non-null one.
		this.adswizzConfigurationObservable = this.adswizzConfigSubject.filter(new NonNullFilter());
		this.companionDisplayObs = PublishSubject.create();
		// only pass ad infos whose ad duration has not yet elapsed since they were received
		this.adswizzInfoObservable = this.adswizzInfoSubject.filter(new NonNullFilter()).filter(new Func1<Tuple2<AdswizzInfo,LocalDateTime>,Boolean>() {
			public Boolean call(Tuple2<AdswizzInfo, LocalDateTime> tuple) {
				LocalDateTime now = new LocalDateTime();
				// Because the subject replays its latest tuple, a late subscriber also gets it
				// only while it is unexpired: info received at time t with a 30000 ms duration
				// passes until t + 30 s and is dropped after.
				return now.isBefore(tuple.getB().plusMillis(tuple.getA().getAdsDurationMillis())); 
			}
		}).map(new Func1<Tuple2<AdswizzInfo,LocalDateTime>,AdswizzInfo>() {
			public AdswizzInfo call(Tuple2<AdswizzInfo, LocalDateTime> tuple) {
				return tuple.getA();
			}
		});
		this.songSubject = BehaviorSubject.create((Song) null);

		this.logger = new DefaultLogger(); 
		
		// Emits only once both a non-null song and a non-null configuration have arrived, then on
		// each change of either, skipping consecutive equal pairs.
		this.onMetadataObs = Observable.combineLatest(this.songSubject.filter(new NonNullFilter()), adswizzConfigurationObservable, new PairUp<Song, AdswizzConfiguration>()).filter(new NonNullFilter()).distinctUntilChanged();
		this.adswizzAfrClient = new AdswizzAfrClient();
		// Each distinct ad info is paired with the configuration, and the AFR request runs off the
		// caller's thread. Any failure becomes an empty display with duration 0, which is then
		// passed through ValidItemFilter.
		this.companionObs = ObservableOps.mergeWithLatest(this.adswizzInfoObservable.distinct().filter(new NonNullFilter()),
				this.adswizzConfigurationObservable).distinctUntilChanged().observeOn(Schedulers.newThread()).map(tuple -> {
					AdswizzCompanionDisplay display;
					try {
						String url = adswizzAfrClient.constructAfrRequestUrl(tuple.getA(), tuple.getB());
						String imgUrl = adswizzAfrClient.getAfrResponse(url);
						display = new AdswizzCompanionDisplay(imgUrl, tuple.getA().getAdsDurationMillis());
					} catch (Exception e) {
						e.printStackTrace();
						display = new AdswizzCompanionDisplay("", 0);
					}
					return display;
				}).filter(new ValidItemFilter<AdswizzCompanionDisplay>());
		
		// distinct() drops every pair already seen, not just consecutive repeats, so a song that
		// plays again with the same configuration never triggers a second request.
		this.onMetaCompanionObs = getOnMetadataObs().distinct().observeOn(Schedulers.newThread()).map( tuple -> {
			AdswizzCompanionDisplay display;
			try {
				Song song = tuple.getA(); 
				// Only songs with a non-empty track and artist cause a request. An exception,
				// including one from a null track or artist, yields the empty display.
				if (!song.getTrack().equals("") && !song.getArtist().equals("")) {
					String url = adswizzAfrClient.constructAfrRequestUrl(tuple.getA(), tuple.getB());
					String imgUrl = adswizzAfrClient.getAfrResponse(url);
					// The display length comes from the configuration's on-metadata 300x250
					// setting, not from any ad duration.
					display = new AdswizzCompanionDisplay(imgUrl, tuple.getB().getZones().getOnMetadataDuration().get300x250ImgDuration());
				} else {
					display = new AdswizzCompanionDisplay("", 0);
				}
			} catch (Exception e) {
				display = new AdswizzCompanionDisplay("", 0);
			}
			return display;				
		}).filter(new ValidItemFilter<AdswizzCompanionDisplay>());
		
		// Forwards both pipelines into a PublishSubject, so subscribers to
		// getAdswizzCompanionDisplayObs only see displays produced after they subscribe.
		Observable.merge(this.companionObs.filter(new NonNullFilter()), this.onMetaCompanionObs.filter(new NonNullFilter())).subscribe(new LoggingSubscriber<AdswizzCompanionDisplay>() {
			public void onNext(AdswizzCompanionDisplay display) {
				companionDisplayObs.onNext(display);
			}
		}); 
		
		this.currentPositionSubject = BehaviorSubject.create();
		// Length starts at 0, so a new subscriber gets 0 until the service reports a file length.
		// Position has no seed and emits nothing until the first update.
		this.fileTotalLengthSubject = BehaviorSubject.create((long) 0);
		this.fileEndSubject = PublishSubject.create();
	} 
	
	/**
	 * Synchronized because LoggingSubscriber reads the logger from Rx and binder threads while
	 * setExceptionLogger may replace it.
	 */
	private synchronized ExceptionLogger getExceptionLogger() {
		return this.logger;
	} 
	
	public synchronized void setExceptionLogger(ExceptionLogger logger) {
		this.logger = logger;
	}
	
	
	/**
	 * Only stored here; the values reach the service solely through the intent built in connect(),
	 * so later calls do not affect a running service.
	 */
	public void setNotificationAttributes(String fullyQualifiedClassName, boolean bUserPlayStopButtons) {
		this.fullyQualifiedClassName = fullyQualifiedClassName;
		this.bUserPlayStopButtons = bUserPlayStopButtons;
	}
	
	/**
	 * startService keeps the service alive apart from the binding, and bindService with
	 * BIND_AUTO_CREATE delivers onServiceConnected, which publishes CONNECTED.
	 */
	public void connect(Context context, String productId, String authority) {
		Intent i = new Intent(context, RadioactiveMusicService.class);
		if (fullyQualifiedClassName != null) 
			i.putExtra(RadioactiveMusicService.NOTIFICATION_LAUNCH_ACTIVITY_CLASS, this.fullyQualifiedClassName);
		i.putExtra(RadioactiveMusicService.NOTIFICATION_USE_BUTTONS_FLAG, this.bUserPlayStopButtons);
		i.putExtra(RadioactiveMusicService.PRODUCT_ID_KEY, productId);
		i.putExtra(RadioactiveMusicService.AUTHORITY_KEY, authority);
		context.startService(i);
		this.connection = new RadioactiveServiceClientServiceConnection();
		context.bindService(i, this.connection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
	} 
	
	public void disconnect(Context context) {
		if (this.service != null) {
			try {
				this.service.unregisterCallback(this.callback);
			} catch (RemoteException e) {
				// A remote failure is published as ERROR; commands wait for the next CONNECTED.
				this.connectionStateSubject.onNext(ConnectionState.ERROR);
			}
		}
		if (this.connection != null) {
			context.unbindService(this.connection);
			// Unbound once: a second disconnect would unbind a connection that is no longer registered.
			this.connection = null;
		}
	}
	
	/**
	 * Rejects an invalid station before any state changes. The configuration is published at once,
	 * so the companion pipelines use it even before the service connects.
	 */
	public void play(Station station, AdswizzConfiguration conf) {
		if (station == null || !station.isValid()) {
			throw new IllegalArgumentException("station cannot be null or invalid"); 
		}
		 adswizzConfigSubject.onNext(conf);
		 this.connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
			 public void onNext(ConnectionState state) {
				 if (state == ConnectionState.CONNECTED) {
					 try {
						// The station and configuration are serialized only when CONNECTED
						// arrives, not when play() is called.
						service.doStartPlaybackWithStation(MiscUtils.objectToBytes(station), MiscUtils.objectToBytes(conf));
					} catch (RemoteException e) {
						connectionStateSubject.onNext(ConnectionState.ERROR);
					} finally {
						unsubscribe();
					}
				 }
			 }
		 });
		
	}
	
	public void startPlayQueue(ContentResolver r, final String productId, final String authority) {
		if (productId == null || authority == null) {
			throw new IllegalArgumentException("PlayQueue cannot be null or invalid"); 
		}
		// The play-queue observer is created only on the first call; later calls keep the first
		// subscription even with a different productId or authority.
		if (this.playQueueStateSubscription == null) {
			subscribeToPlayQueueObservable(r, authority, productId);
		}
		 this.connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
			 public void onNext(ConnectionState state) {
				 if (state == ConnectionState.CONNECTED) {
					 try {
						// Runs once on CONNECTED and then unsubscribes, like play(); a
						// RemoteException publishes ERROR and leaves the command undelivered.
						service.doStartPlayQueue(productId, authority);
					} catch (RemoteException e) {
						connectionStateSubject.onNext(ConnectionState.ERROR);
					} finally {
						unsubscribe();
					}
				 }
			 }
		 });
	}

	/**
	 * Watches the play queue and the user profiles through the content resolver. The profile map
	 * is reduced to the id for productId, and a missing entry gives null, which is filtered out.
	 * Each queue change then publishes the current item's ad configuration, or null when there is
	 * no current item.
	 */
	private void subscribeToPlayQueueObservable(ContentResolver r, final String authority, final String productId) {
		this.playQueueStateSubscription = ObservableOps.toPlayQueueWithId(new PlayQueueObservable(authority).create(r, new Handler()), 
				new UserProfileObservable(authority).create(r, new Handler()).map(new Func1<Map<String, UserProfile>,String>() {
			public String call(Map<String, UserProfile> map) {
				if (map.containsKey(productId)) {
					return map.get(productId).getId();
				}
				return null;					
			}
		}).filter(new NonNullFilter())).subscribe(new LoggingSubscriber<PlayQueueWithId>() {
			public void onNext(PlayQueueWithId t) {
				PlayQueue q = t.getPlayQueue();
				if (q.getCurrentPlayingPlayQueueItem().isSuccessful()) {
					adswizzConfigSubject.onNext(q.getCurrentPlayingPlayQueueItem().get().getAdswizzConfiguration());
				} else {
					adswizzConfigSubject.onNext(null);
				}
			}
		});
	}

	/**
	 * Same pattern as play(): it waits for CONNECTED, calls the service once, then unsubscribes in
	 * finally even if the call failed.
	 */
	public void pause() {
		this.connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
			 public void onNext(ConnectionState state) {
				 if (state == ConnectionState.CONNECTED) {
					 try {
						service.doPausePlayback();
					} catch (RemoteException e) {
						connectionStateSubject.onNext(ConnectionState.ERROR);
					} finally {
						unsubscribe();
					}
				 }
			 }
		 });
	}
	
	public void resume() {
		this.connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
			 public void onNext(ConnectionState state) {
				 if (state == ConnectionState.CONNECTED) {
					 try {
						service.doResumePlayback();
					} catch (RemoteException e) {
						connectionStateSubject.onNext(ConnectionState.ERROR);
					} finally {
						unsubscribe();
					}
				 }
			 }
		 });		
	}

	public void stop() {
		this.connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
			 public void onNext(ConnectionState state) {
				 if (state == ConnectionState.CONNECTED) {
					 try {
						service.doStopPlayback();
					} catch (RemoteException e) {
						connectionStateSubject.onNext(ConnectionState.ERROR);
					} finally {
						unsubscribe();
					}
				 }
			 }
		 });
	}
	
	/**
	 * Passes the position through unchanged, in seconds.
	 */
	public void doSeekToFilePosition(final int positionInSecs) {
		this.connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
			 public void onNext(ConnectionState state) {
				 if (state == ConnectionState.CONNECTED) {
					 try {
						service.doSeekToAudioFilePosition(positionInSecs);
					} catch (RemoteException e) {
						connectionStateSubject.onNext(ConnectionState.ERROR);
					} finally {
						unsubscribe();
					}
				 }
			 }
		 });
	}

	/**
	 * The single point where the raw binder becomes the service interface; subclasses can override
	 * it.
	 */
	protected IRadioactiveService binderToService(IBinder binder) {
		return IRadioactiveService.Stub.asInterface(binder); 
	}
	
	public Observable<ConnectionState> getConnectionObservable() {
		return this.connectionStateSubject;
	}
	
	public Observable<PlayerState> getPlayerStateObservable() {
		// Consecutive repeats are removed before nulls, so a null between two equal states does
		// not cause a repeat emission.
		return this.playerStateSubject.distinctUntilChanged().filter(new NonNullFilter());
	}
	
	public Observable<AdswizzInfo> getAdswizzInfoObservable() {
		return this.adswizzInfoObservable; 
	}
	public Observable<AdswizzConfiguration> getAdswizzConfigurationObservable() {
		return this.adswizzConfigurationObservable;
	}
	
	/**
	 * Makes the latest value null, so current subscribers get nothing and new subscribers no
	 * longer receive the dismissed ad.
	 */
	public void dismissAdwizzEvent() {
		adswizzInfoSubject.onNext(null);
	}

	public Observable<Song> getSongObservable() {
		return this.songSubject;
	}
	
	public Observable<AdswizzCompanionDisplay> getAdswizzCompanionDisplayObs() {
		return this.companionDisplayObs;
	}

	public AdswizzAfrClient getAdswizzAfrClient() {
		return adswizzAfrClient;
	}

	public Observable<Tuple2<Song, AdswizzConfiguration>> getOnMetadataObs() {
		return this.onMetadataObs;
	}

	public Observable<Long> getFileCurrentPositionObs() {
		// Each call builds a new chain delivering on a fresh thread and skipping repeated
		// positions.
		return this.currentPositionSubject.observeOn(Schedulers.newThread()).distinctUntilChanged();
	}
	
	public Observable<Long> getFileTotalLengthObs() {
		return this.fileTotalLengthSubject.observeOn(Schedulers.newThread()).distinctUntilChanged();
	}
	
	public Observable<Integer> getFileEndObs() {
		return this.fileEndSubject;
	}

	
	/**
	 * Sends ACTION_CLOSE through startService rather than the binding, so it works without
	 * connect().
	 */
	public void closeMusicServiceNotification(Context context) {

		Intent intent = new Intent(context, RadioactiveMusicService.class);
		intent.setAction(RadioactiveMusicService.ACTION_CLOSE);
		context.startService(intent);
	}
	
	/**
	 * Subscriber that ignores completion and reports errors to the current logger and to printStackTrace.
	 */
	private abstract class LoggingSubscriber<T> extends Subscriber<T> {

		@Override
		public void onCompleted() {			
		}

		@Override
		public void onError(Throwable e) {
			RadioactiveServiceClient.this.getExceptionLogger().log(e);
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Receives binding results from Android and turns them into connection-state events that
	 * release waiting commands.
	 */
	public class RadioactiveServiceClientServiceConnection implements ServiceConnection {


		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				service = binderToService(binder);
				callback = new RadioactiveServiceClientServiceCallbacks();
				service.registerCallback(callback);
			} catch (RemoteException e) {
				connectionStateSubject.onNext(ConnectionState.ERROR);
			}
			// CONNECTED is published even when registering the callback threw, so waiting commands
			// still run.
			connectionStateSubject.onNext(ConnectionState.CONNECTED);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After DISCONNECTED, new commands wait for the next CONNECTED.
			connectionStateSubject.onNext(ConnectionState.DISCONNECTED);

		}
	}

	/**
	 * Called by the service over the binder. Each method pushes into the matching subject, so
	 * subscribers get these values on binder threads unless they switch threads.
	 */
	public class RadioactiveServiceClientServiceCallbacks extends IRadioactiveServiceCallback.Stub {

		@Override
		public void onSongUpdated(final byte[] songBytes) {
			try {
				Song song = (Song) MiscUtils.bytesToObject(songBytes);
				if (song == null) {
					// onError ends songSubject, and Rx then drops any later songs sent to it.
					songSubject.onError(new Exception("null song returned from servcie")); 
				} else {
					songSubject.onNext(song);
				}
			} catch (ClassCastException e) {
				songSubject.onError(e);
			}
		}

		@Override
		public void onAdswizzInfoAvailable(final byte[] infoBytes) {
			try {
				AdswizzInfo info = (AdswizzInfo) MiscUtils.bytesToObject(infoBytes);
				// The receipt time is paired with the info so adswizzInfoObservable can judge
				// expiry from it.
				adswizzInfoSubject.onNext(new Tuple2<AdswizzInfo, LocalDateTime>(info, new LocalDateTime()));
			} catch (Exception e) {
				adswizzInfoSubject.onError(e);
			}
		}

		@Override
		public void onMusicStatusUpdated(int status) {
			// Matches the int against each state's ordinal, so the service must send ordinals of
			// the same PlayerState enum; a value like -1 maps to UNKNOWN.
			PlayerState state = status == PlayerState.PLAYING.ordinal() ? PlayerState.PLAYING :
				(status == PlayerState.STOPPED.ordinal() ? PlayerState.STOPPED :
					(status == PlayerState.INTERRUPTED.ordinal() ? PlayerState.INTERRUPTED :
						(status == PlayerState.RECONNECTING.ordinal() ? PlayerState.RECONNECTING :
							(status == PlayerState.CREATED.ordinal() ? PlayerState.CREATED :
								(status == PlayerState.PAUSED.ordinal() ? PlayerState.PAUSED : 
									(status == PlayerState.ERROR.ordinal() ? PlayerState.ERROR :
										(status == PlayerState.FINISHED.ordinal() ? PlayerState.FINISHED :
										PlayerState.UNKNOWN)))))));
			playerStateSubject.onNext(state);
		}

		@Override
		public void onFileCurrentPositionUpdated(long position) {
			currentPositionSubject.onNext(position);
		}

		@Override
		public void onFileTotalLengthUpdated(long length) {
			fileTotalLengthSubject.onNext(length);
		}

		@Override
		public void onFileEndUpdated() {
			// The value 1 is only a signal; subscribers learn that the file ended, not which file.
			fileEndSubject.onNext(1);			
		}
		
	}
	
	/**
	 * Default sink: a null throwable is ignored and only the message is logged, without the stack
	 * trace.
	 */
	private class DefaultLogger implements ExceptionLogger {

		@Override
		public void log(Throwable t) {
			if (t != null)
				Log.e("RadioactivServiceClient", "DefaultLogger : " + t.getMessage());
		}

	}

}
