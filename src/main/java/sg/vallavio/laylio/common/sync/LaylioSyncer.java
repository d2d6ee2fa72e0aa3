/*
 * Fetches a product and its stations through the API client and stores each kind of content
 * through per-type content-provider helpers, keyed by product id or station id. sync() compares
 * the server's last-modified epoch with the one saved in default shared preferences and calls
 * syncContent() only when the server value is larger. The saved value is updated only after
 * syncContent() returns without throwing. syncContent() stores the product and stations first,
 * because syncEnabledContent() reads the product's enabled-content list and every per-station
 * store loops over those fetched stations. Optional content types run through ExceptionCollector
 * so one failure does not stop the rest, and the collected failures are logged to Crashlytics
 * afterwards.
 */
package sg.vallavio.laylio.common.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import rx.functions.Func1;

import sg.vallavio.DomainMapper;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.LastModifiedEpochData;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.NotificationChannelJsonMarshaller;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;
import sg.vallavio.config.sync.ConfigSyncer;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiClient;
import sg.vallavio.integration.RadioactiveApiException;
import sg.vallavio.laylio.BuildConfig;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

/**
 * Implements ConfigSyncer. sync() is the timestamp-gated entry point, and syncContent() and
 * syncPlayoutHistory() can also be called directly without that gate.
 */
public class LaylioSyncer implements ConfigSyncer
{

	/**
	 * Tag for the Log.i message written after a successful content sync.
	 */
	private static final String LAYLIO_SYNCER_LOG_TAG = "LaylioSyncer";
	/**
	 * Source of every remote fetch in this class, built from the three API roots and the context
	 * passed to the constructor.
	 */
	private final RadioactiveApiClient client;
	private final String productId;
	/**
	 * Holds the "last_modified_epoch_millis" value that sync() reads and writes.
	 */
	private SharedPreferences sharedPreferences;
	private String orgId;

	/**
	 * Each helper pairs a content URI under the given authority with the marshaller for its type.
	 * All thirteen are assigned by whichever init method the constructor picks, and are never
	 * reassigned after that.
	 */
	private ContentProviderHelper<AdswizzZones> adswizzHelper;
	private ContentProviderHelper<List<DJ>> djsHelper;
	private ContentProviderHelper<List<Feed>> feedsHelper;
	private ContentProviderHelper<List<PhotoAlbum>> photosHelper;
	private ContentProviderHelper<List<Event>> eventsHelper;
	private ContentProviderHelper<List<Programme>> showHelper;
	private ContentProviderHelper<List<Playlist>> playlistHelper;
	private ContentProviderHelper<Product> productsHelper;
	private ContentProviderHelper<List<Station>> stationsHelper;
	private ContentProviderHelper<List<VideoPlaylist>> videosHelper;
	private ContentProviderHelper<List<NotificationChannel>> notificationChannelsHelper;
	private ContentProviderHelper<List<PlayoutHistoryItem>> playoutHistoryHelper;
	private ContentProviderHelper<List<PrayerInfo>> prayerInfosHelper;

	/**
	 * Passes a null DomainMapper, so the constructor takes the initContentProvider branch.
	 */
	public LaylioSyncer(Context ctx, URL audioPlaylistApiRoot, URL adApiRoot, URL eventApiRoot, String radioactiveAuthority, String productId, String orgId)
	{
		this(ctx, audioPlaylistApiRoot, adApiRoot, eventApiRoot, radioactiveAuthority, productId, orgId, null);
	}

	public LaylioSyncer(Context ctx, URL audioPlaylistApiRoot, URL adApiRoot, URL eventApiRoot, String radioactiveAuthority, String productId, String orgId, DomainMapper domainMapper)
	{
		client = new RadioactiveApiClient(audioPlaylistApiRoot, adApiRoot, eventApiRoot, ctx);
		this.productId = productId;
		this.orgId = orgId;
		// A non-null mapper selects the helper constructor that also takes the mapper, for all
		// thirteen helpers at once; there is no mixing per type.
		if (domainMapper != null) {
			initContentProviderWithDomainMapper(ctx, radioactiveAuthority, domainMapper);
		}
		else {
			initContentProvider(ctx, radioactiveAuthority);
		}

		// Read later by sync() for the stored last-modified epoch.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Builds the same thirteen helpers, with the same URIs and marshallers as initContentProvider,
	 * but each one also receives domainMapper.
	 */
	private void initContentProviderWithDomainMapper(Context ctx, String radioactiveAuthority, DomainMapper domainMapper)
	{
		stationsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getStationsUri(radioactiveAuthority), new StationJsonMarshaller(), domainMapper);
		productsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getProductsUri(radioactiveAuthority), new ProductJsonMarshaller(), domainMapper);
		adswizzHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getAdswizzZonesUri(radioactiveAuthority), new AdswizzZonesJsonMarshaller(), domainMapper);
		feedsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getFeedsUri(radioactiveAuthority), new FeedsJsonMarshaller(), domainMapper);
		djsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getDJsUri(radioactiveAuthority), new DJsJsonMarshaller(), domainMapper);
		photosHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPhotoAlbumsUri(radioactiveAuthority), new PhotoAlbumJsonMarshaller(), domainMapper);
		playoutHistoryHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPlayoutHistoryUri(radioactiveAuthority), new PlayoutHistoryMarshaller(), domainMapper);
		eventsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getEventsUri(radioactiveAuthority), new EventJsonMarshaller(), domainMapper);
		playlistHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPlaylistsUri(radioactiveAuthority), new PlaylistJsonMarshaller(), domainMapper);
		showHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getProgrammesUri(radioactiveAuthority), new ProgrammeJsonMarshaller(), domainMapper);
		videosHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getVideoPlaylistsUri(radioactiveAuthority), new VideoPlaylistJsonMarshaller(), domainMapper);
		notificationChannelsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getNorificationChannelsUri(radioactiveAuthority), new NotificationChannelJsonMarshaller(), domainMapper);
		prayerInfosHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPrayerInfosUri(radioactiveAuthority), new PrayerInfoJsonMarshaller(), domainMapper);
	}

	/**
	 * Builds the thirteen helpers without a DomainMapper. Otherwise it matches initContentProvider
	 * WithDomainMapper field for field.
	 */
	private void initContentProvider(Context ctx, String radioactiveAuthority)
	{
		stationsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getStationsUri(radioactiveAuthority), new StationJsonMarshaller());
		productsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getProductsUri(radioactiveAuthority), new ProductJsonMarshaller());
		adswizzHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getAdswizzZonesUri(radioactiveAuthority), new AdswizzZonesJsonMarshaller());
		feedsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getFeedsUri(radioactiveAuthority), new FeedsJsonMarshaller());
		djsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getDJsUri(radioactiveAuthority), new DJsJsonMarshaller());
		photosHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPhotoAlbumsUri(radioactiveAuthority), new PhotoAlbumJsonMarshaller());
		playoutHistoryHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPlayoutHistoryUri(radioactiveAuthority), new PlayoutHistoryMarshaller());
		eventsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getEventsUri(radioactiveAuthority), new EventJsonMarshaller());
		playlistHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPlaylistsUri(radioactiveAuthority), new PlaylistJsonMarshaller());
		showHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getProgrammesUri(radioactiveAuthority), new ProgrammeJsonMarshaller());
		videosHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getVideoPlaylistsUri(radioactiveAuthority), new VideoPlaylistJsonMarshaller());
		notificationChannelsHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getNorificationChannelsUri(radioactiveAuthority), new NotificationChannelJsonMarshaller());
		prayerInfosHelper = new ContentProviderHelper<>(ctx.getContentResolver(), RadioactiveContentProvider.getPrayerInfosUri(radioactiveAuthority), new PrayerInfoJsonMarshaller());
	}

	@Override
	public void sync()
	{
		// Only re-sync when the server reports content newer than the last stored timestamp
		final long localModifiedEpochMillis = sharedPreferences.getLong("last_modified_epoch_millis", -1);
		// Asks for orgId's data with a second argument of 1. Only the first element of the
		// returned list is read in onNext.
		client.getLastModifiedEpochDataForOrgObs(orgId, 1).subscribe(new CrashlyticsLoggingSubscriber<List<LastModifiedEpochData>>() {
			@Override
			public void onNext(List<LastModifiedEpochData> lastModifiedEpochData)
			{
				long newEpochMillis = lastModifiedEpochData.get(0).getLast_modified_epoch_millis();
				// Equal values skip the sync, so a server value of 5000 against a stored 5000 does
				// nothing until the server reports a larger value.
				if (newEpochMillis > localModifiedEpochMillis) {
					try {
						// The epoch is written only after this returns, so a
						// RadioactiveApiException leaves the old value in place and the next
						// sync() retries the whole content sync. That includes exceptions thrown
						// undeclared by the @SneakyThrows store methods.
						syncContent();

						sharedPreferences.edit().putLong("last_modified_epoch_millis", newEpochMillis).apply();
						Log.i(LAYLIO_SYNCER_LOG_TAG, "sync new content");
					}
					catch (RadioactiveApiException e) {
						// Only the message is logged. Exceptions other than
						// RadioactiveApiException are not caught here and leave onNext.
						Crashlytics.log("LaylioSyncer error on sync content : " + e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Steps run in order, and the first exception aborts the rest. If the product fetch fails,
	 * nothing is stored. If storeAdswizzForStations throws, notification channels and prayer info
	 * are skipped for this run.
	 */
	public void syncContent() throws RadioactiveApiException
	{
		// Fetched first because syncEnabledContent needs its configuration.
		Product product = client.getProduct(productId);
		productsHelper.store(productId, product);

		List<Station> stations = client.getStationsForProduct(productId);
		// Stations are stored here, possibly with debug-rewritten streams, but the later steps
		// receive the unmodified list fetched from the client.
		storeStationsForProduct(productId, stations);

		// Does not throw. Its failures are collected and logged, so later steps still run even
		// when optional content fails.
		syncEnabledContent(product, stations);
		storeAdswizzForStations(stations);
		storeNotificationChannelsForStations(stations);
		// Stored under productId in the same helper that holds the station-keyed channels from the
		// previous line.
		storeNotificationChannelsForProduct(productId);
		storePrayerInfoForStations(stations);
	}

	/**
	 * Refetches every station for the product and keeps those whose id matches stationId exactly.
	 * With no match, nothing is stored. This path is not gated by the last-modified check in
	 * sync().
	 */
	public void syncPlayoutHistory(String stationId) throws RadioactiveApiException
	{
		List<Station> stations = client.getStationsForProduct(productId);
		List<Station> stationsMatched = new ArrayList<Station>();
		for (Station station : stations) {
			if (station.getId().contentEquals(stationId)) {
				stationsMatched.add(station);
			}
		}
		storePlayoutHistoryForStation(stationsMatched);
	}

	/**
	 * Works on a copy of exceptions, so the caller's list is never modified. The copy comes back
	 * with any Throwable from originalFn appended, or unchanged if the call succeeded.
	 */
	private <T> List<Throwable> safeStoreItem(T item, Func1<T, Void> originalFn, List<Throwable> exceptions)
	{
		List<Throwable> returnedExceptions = new ArrayList<Throwable>(exceptions);
		try {
			originalFn.call(item);
		}
		catch (Throwable e) {
			returnedExceptions.add(e);
		}

		return returnedExceptions;
	}

	/**
	 * Runs the store steps for each content name the product enables and logs every collected
	 * failure at the end instead of throwing.
	 */
	private void syncEnabledContent(Product product, List<Station> stations)
	{
		List<Throwable> exceptions = new ArrayList<Throwable>();
		// Names are matched case-insensitively, e.g. "Feeds" and "FEEDS" both select the feeds
		// branch. Unknown names are ignored, and a repeated name runs its steps again.
		String[] enabledContent = product.getConfiguration().getEnabledContent();
		if (enabledContent.length == 0) {
			return;
		}

		// Each branch may add to the shared exceptions list, so failures from all enabled types
		// accumulate before logging.
		for (String content : enabledContent) {
			if (content.toLowerCase().equals("feeds")) {
				// ExceptionCollector calls tryCall from its constructor, so creating this
				// anonymous instance is the call itself, and the object is then discarded.
				new ExceptionCollector<String>(exceptions, productId) {
					@Override
					public void tryCall(String pId) throws RadioactiveApiException
					{
						storeFeedsForProduct(pId);
					}
				};
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storeFeedsForStations(list);
					}
				};
			}
			else if (content.toLowerCase().equals("djs")) {
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storeDJsForStations(list);
					}
				};
			}
			else if (content.toLowerCase().equals("photoalbums")) {
				new ExceptionCollector<String>(exceptions, productId) {
					@Override
					public void tryCall(String pId) throws RadioactiveApiException
					{
						storePhotoAlbumsForProduct(pId);
					}
				};
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storePhotoAlbumsForStations(list);
					}
				};
			}
			else if (content.toLowerCase().equals("playouthistory")) {
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storePlayoutHistoryForStation(list);
					}
				};
			}
			else if (content.toLowerCase().equals("events")) {
				new ExceptionCollector<String>(exceptions, productId) {
					@Override
					public void tryCall(String pId) throws RadioactiveApiException
					{
						storeEventsForProduct(pId);
					}
				};
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storeEventsForStations(list);
					}
				};
			}
			else if (content.toLowerCase().equals("audioplaylists")) {
				// The playlist stores must come before the two Adswizz steps below, because those
				// steps read playlists back from playlistHelper rather than fetching them again.
				new ExceptionCollector<String>(exceptions, productId) {
					@Override
					public void tryCall(String pId) throws RadioactiveApiException
					{
						storePlaylistsForProduct(pId);
					}
				};
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storePlaylistsForStation(list);
					}
				};
				// These tryCall overrides declare no exception because the Adswizz methods declare
				// none. Their undeclared RadioactiveApiException is still caught, since the
				// collector catches Throwable.
				new ExceptionCollector<String>(exceptions, productId) {
					@Override
					public void tryCall(String pId)
					{
						storeAdswizzForProductPlaylists(pId);
					}
				};
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list)
					{
						storeAdswizzForStationsPlaylists(list);
					}
				};
			}
			else if (content.toLowerCase().equals("programmes")) {
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storeShowsForStation(list);
					}
				};
			}
			else if (content.toLowerCase().equals("videoplaylists")) {
				new ExceptionCollector<String>(exceptions, productId) {
					@Override
					public void tryCall(String pId) throws RadioactiveApiException
					{
						storeVideoPlaylistsForProduct(pId);
					}
				};
				new ExceptionCollector<List<Station>>(exceptions, stations){
					@Override
					public void tryCall(List<Station> list) throws RadioactiveApiException
					{
						storeVideoPlaylistsForStation(list);
					}
				};
			}
		}
		// Logs each failure separately, in the order the steps ran.
		for(Throwable t: exceptions){
			Crashlytics.logException(t);
		}

	}

	private void storeStationsForProduct(String productId, List<Station> stations)
	{
		// Debug builds store stations whose stream host has "dev." prepended. Release builds store
		// the fetched list as is.
		if (isDebugBuild()) {
			stationsHelper.store(productId, updateStationWithValidationEndpointStream(stations));
		}
		else {
			stationsHelper.store(productId, stations);
		}
	}

	/**
	 * Stops at the first station whose fetch or store throws: earlier stations keep their new
	 * data, and later ones are not updated. The other per-station loops without try/catch behave
	 * the same way.
	 */
	private void storeShowsForStation(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			List<Programme> programmes = client.getProgrammesForStation(station.getId());
			showHelper.store(station.getId(), programmes);
		}
	}

	private void storeVideoPlaylistsForProduct(String productId) throws RadioactiveApiException
	{
		// Stored under productId in the same helper as the station-keyed video playlists, so
		// product ids and station ids share one key space per helper.
		List<VideoPlaylist> videoPlaylists = client.getVideoPlaylistForProduct(productId);
		videosHelper.store(productId, videoPlaylists);
	}

	private void storeVideoPlaylistsForStation(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			List<VideoPlaylist> videoPlaylists = client.getVideoPlaylistForStation(station.getId());
			videosHelper.store(station.getId(), videoPlaylists);
		}
	}

	private void storePlaylistsForProduct(String productId) throws RadioactiveApiException
	{
		List<Playlist> playlists = client.getPlaylistForProduct(productId);
		playlistHelper.store(productId, playlists);
	}

	private void storePlaylistsForStation(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			List<Playlist> playlists = client.getPlaylistForStation(station.getId());
			playlistHelper.store(station.getId(), playlists);
		}
	}

	private void storePlayoutHistoryForStation(List<Station> stations) throws RadioactiveApiException
	{
		// Used both by the "playouthistory" content branch and by syncPlayoutHistory with its
		// filtered list.
		for (Station station : stations) {
			List<PlayoutHistoryItem> playoutHistory = client.getPlayoutHistoryForStation(station.getId());
			playoutHistoryHelper.store(station.getId(), playoutHistory);
		}
	}

	private void storeDJsForStations(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			List<DJ> djs = client.getDJsForStation(station.getId());
			djsHelper.store(station.getId(), djs);
		}
	}

	private void storeFeedsForStations(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			List<Feed> feeds = client.getFeedsForStation(station.getId());
			feedsHelper.store(station.getId(), feeds);
		}
	}

	private void storeFeedsForProduct(String productId) throws RadioactiveApiException
	{
		List<Feed> feeds = client.getFeedsForProduct(productId);
		feedsHelper.store(productId, feeds);
	}

	private void storePhotoAlbumsForProduct(String productId) throws RadioactiveApiException
	{
		List<PhotoAlbum> photoAlbum = client.getPhotoAlbumsForProduct(productId);
		photosHelper.store(productId, photoAlbum);
	}

	private void storePhotoAlbumsForStations(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			List<PhotoAlbum> photoAlbum = client.getPhotoAlbumsForStation(station.getId());
			photosHelper.store(station.getId(), photoAlbum);
		}
	}

	private void storeEventsForProduct(String productId) throws RadioactiveApiException
	{
		List<Event> events = client.getEventsForProduct(productId);
		eventsHelper.store(productId, events);
	}

	private void storeEventsForStations(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			// The variable name notwithstanding, this holds the station's events, which are stored
			// in eventsHelper.
			List<Event> photoAlbum = client.getEventsForStation(station.getId());
			eventsHelper.store(station.getId(), photoAlbum);
		}
	}

	@SneakyThrows
	public void storeAdswizzForStations(List<Station> stations)
	{
		RadioactiveApiException exception = null;
		// A failing station does not stop the loop. One exception, wrapping the last failure, is
		// thrown after every station has been tried, so the later stations are still stored.
		for (Station station : stations) {
			try {
				// Zones are looked up by the station stream's URI string, not by station id; the
				// id is used only as the storage key.
				final AdswizzZones adswizzZones = client.getAdswizzZones(station.getStream().getUriString());

				// A null result stores nothing and leaves any zones stored earlier for that
				// station in place.
				if (adswizzZones != null) {
					adswizzHelper.store(station.getId(), adswizzZones);
				}
			}
			catch (RadioactiveApiException ex) {
				exception = new RadioactiveApiException(ex);
			}
		}

		if (exception != null) {
			throw exception;
		}
	}

	private void storeNotificationChannelsForStations(List<Station> stations) throws RadioactiveApiException
	{
		for (Station station : stations) {
			List<NotificationChannel> notificationChannels = client.getNotificationChannelsForStation(station.getId());
			notificationChannelsHelper.store(station.getId(), notificationChannels);
		}
	}

	private void storeNotificationChannelsForProduct(String productId) throws RadioactiveApiException
	{
		List<NotificationChannel> notificationChannels = client.getNotificationChannelsForProduct(productId);
		notificationChannelsHelper.store(productId, notificationChannels);
	}

	private void storeAdswizzForProductPlaylists(String productId)
	{
		// Reads the playlists back from the helper, so it sees whatever storePlaylistsForProduct
		// stored, or earlier data if that step failed.
		List<Playlist> playlists = playlistHelper.get(productId);
		storeAdswizzForPlaylists(playlists);
	}

	private void storeAdswizzForStationsPlaylists(List<Station> stations)
	{
		// Each station's stored playlists are handled separately, so one station's exception ends
		// the loop and later stations get no Adswizz zones.
		for (Station station : stations) {
			List<Playlist> playlists = playlistHelper.get(station.getId());
			storeAdswizzForPlaylists(playlists);
		}
	}

	@SneakyThrows
	public void storeAdswizzForPlaylists(List<Playlist> playlists)
	{
		RadioactiveApiException exception = null;
		// Same collect-and-throw pattern as storeAdswizzForStations. A failed playlist does not
		// stop the loop, and only the last failure is thrown.
		for (Playlist playlist : playlists) {
			try {
				// Playlists with null or empty items are skipped, and only the first item's URL is
				// used for the lookup.
				if (playlist.getItems() != null && !playlist.getItems().isEmpty()) {
					final AdswizzZones adswizzZones = client.getAODAdswizzZones(playlist.getItems().get(0).getUrlString());

					if (adswizzZones != null) {
						// Keyed by playlist id in the same adswizzHelper that holds the
						// station-keyed zones.
						adswizzHelper.store(playlist.getId(), adswizzZones);
					}
				}
			}
			catch (RadioactiveApiException ex) {
				exception = new RadioactiveApiException(ex);
			}
		}
		if (exception != null) {
			throw exception;
		}
	}

	@SneakyThrows
	private void storePrayerInfoForStations(List<Station> stations)
	{
		// Every station is tried. Only the last failure, wrapped, is thrown after the loop, which
		// aborts syncContent as its final step.
		RadioactiveApiException exception = null;
		for (Station station : stations) {
			try {
				final List<PrayerInfo> prayerInfo = client.getPrayerInfoForStation(station.getId());

				// Unlike the Adswizz stores, there is no null check here; the returned value is
				// passed straight to the helper.
				prayerInfosHelper.store(station.getId(), prayerInfo);
			}
			catch (RadioactiveApiException ex) {
				exception = new RadioactiveApiException(ex);
			}
		}

		if (exception != null) {
			throw exception;
		}
	}

	private boolean isDebugBuild()
	{
		// Only the build type named exactly "debug" counts as a debug build.
		return BuildConfig.BUILD_TYPE.equals("debug");
	}

	// Inserts "dev." right after the http(s) scheme of the stream URI
	public Stream changeStreamToValidationEndpoint(Stream stream)
	{
		final Pattern httpRegex = Pattern.compile("^(http|https)://");
		final Matcher m = httpRegex.matcher(stream.getUriString());

		if (m.find()) {
			String modifiedUri = stream.getUriString().substring(m.start(), m.end()) + "dev." + stream.getUriString().substring(m.end(), stream.getUriString().length());
			stream = new Stream(Uri.parse(modifiedUri), stream.getFormat());
		}

		return stream;
	}

	/**
	 * An empty list is returned as the same instance. Otherwise it returns a new list of new
	 * Station objects, and the input stations are not modified.
	 */
	public List<Station> updateStationWithValidationEndpointStream(List<Station> stations)
	{
		if (!stations.isEmpty()) {
			List<Station> modifiedStations = new ArrayList<Station>();
			for (Station station : stations) {
				Stream originalStream = station.getStream();

				Stream modifiedStream = changeStreamToValidationEndpoint(originalStream);

				// Copies every other field from the original. The stream array becomes a single
				// element holding the rewritten form of getStream().
				Station modifiedStation = new Station(station.getId(),
													  station.getName(),
													  station.getDescription(),
													  new Stream[] { modifiedStream },
													  station.getLogos(),
													  station.getWebsite(),
													  station.getColours(),
													  station.getContact(),
													  station.getLanguages());

				modifiedStations.add(modifiedStation);
			}

			stations = modifiedStations;
		}

		return stations;
	}

	// Runs tryCall immediately on construction and records any failure in the shared list
	private abstract class ExceptionCollector<T>
	{
		/**
		 * The list is shared with the caller and every other collector in the same
		 * syncEnabledContent run.
		 */
		private final List<Throwable> exceptions;

		public abstract void tryCall(T arg) throws RadioactiveApiException;

		public ExceptionCollector(List<Throwable> exceptionsRef, T input)
		{
			// Assigned before tryCall runs, so the catch below can record a failure into the
			// caller's list.
			this.exceptions = exceptionsRef;
			try {
				tryCall(input);
			}
			catch (Throwable e) {
				exceptions.add(e);
			}
		}
	}
}
