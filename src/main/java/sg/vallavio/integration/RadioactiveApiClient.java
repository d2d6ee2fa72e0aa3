/*
 * Wraps three Retrofit REST interfaces (RadioactiveApi, RadioactiveAdswizzApi and
 * RadioactiveSongsApi) behind one client that returns checked model objects. The main constructor
 * builds each interface from a base URL with its own Gson and its own OkHttp disk cache. That Gson
 * carries the shared list deserializers plus one extra adapter. A second constructor takes
 * ready-made implementations instead. Blocking methods call the proxy, turn a null body into
 * RadioactiveApiException, wrap any RetrofitError in that exception, and pass the result through a
 * NullIfInvalid or ValidItemsFilter. Observable methods only map the same kind of filter over the
 * stream, and the two zone lookups alone turn an HTTP 404 into null.
 */
package sg.vallavio.integration;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Cache;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import sg.vallavio.Constants;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.GsonListJsonMarshaller;
import sg.vallavio.config.LastModifiedEpochData;
import sg.vallavio.config.LocalDateTimeDeserializer;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.PlaylistItemJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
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
import sg.vallavio.config.videos.VideoPlaylist;

public class RadioactiveApiClient {
    /**
     * One Retrofit proxy per backend, fixed at construction; every public call goes through one of
     * these three.
     */
    private final RadioactiveApi api;
    private final RadioactiveAdswizzApi adswizzApi;
    private final RadioactiveSongsApi songsApi;

    /**
     * Filter instances reused across calls; the other result types create a new ValidItemsFilter
     * inside each method.
     */
    private ValidItemsFilter<Station> validStationsFilter = new ValidItemsFilter<>();
    /**
     * NullIfInvalid turns an invalid Product or AdswizzZones into null rather than an exception,
     * so callers must handle a null result.
     */
    private NullIfInvalid<Product> validProductFilter = new NullIfInvalid<>();
    private NullIfInvalid<AdswizzZones> validAdswizzZonesFilter = new NullIfInvalid<>();
    private ValidItemsFilter<Feed> validFeedsFilter = new ValidItemsFilter<>();
    private ValidItemsFilter<PlayoutHistoryItem> validPlayoutHistoryItemFilter = new ValidItemsFilter<>();

    /**
     * Each endpoint gets its own Gson and OkHttp client and its own cache folder, with the common
     * list deserializers plus one extra type adapter.
     */
    public RadioactiveApiClient(URL centralUrl, URL adswizzUrl, URL songsUrl, Context context) {
        // The central and songs adapters add LocalDateTimeDeserializer for LocalDateTime, while
        // the adswizz adapter adds AdswizzZonesDeserializer instead; each cache folder name must
        // stay distinct so the caches do not share a directory.
        api = createRestAdapter(centralUrl, context, "http-api",
                new Pair<Type, JsonDeserializer>(LocalDateTime.class, new LocalDateTimeDeserializer())
        ).create(RadioactiveApi.class);

        adswizzApi = createRestAdapter(adswizzUrl, context, "http-adswizz",
                new Pair<Type, JsonDeserializer>(AdswizzZones.class, new AdswizzZonesDeserializer())
        ).create(RadioactiveAdswizzApi.class);

        songsApi = createRestAdapter(songsUrl, context, "http-songs",
                new Pair<Type, JsonDeserializer>(LocalDateTime.class, new LocalDateTimeDeserializer())
        ).create(RadioactiveSongsApi.class);
    }

    /**
     * Any implementation of the three interfaces, such as a stub, can be injected here; no
     * Context, Gson or cache is set up on this path.
     */
    public RadioactiveApiClient(RadioactiveApi api,
                                RadioactiveAdswizzApi adswizzApi,
                                RadioactiveSongsApi songsApi) {
        this.api = api;
        this.adswizzApi = adswizzApi;
        this.songsApi = songsApi;
    }

    private List<Pair<Type, JsonDeserializer>> commonListDeserializers() {
        // Each call builds a fresh list, so the varargs overload can append its extras without
        // affecting other adapters.
        ArrayList<Pair<Type, JsonDeserializer>> deserializers = new ArrayList<>();
        registerGsonListMarshaller(deserializers, new ProgrammeJsonMarshaller());
        registerGsonListMarshaller(deserializers, new DJsJsonMarshaller());
        registerGsonListMarshaller(deserializers, new FeedsJsonMarshaller());
        registerGsonListMarshaller(deserializers, new PhotoAlbumJsonMarshaller());
        registerGsonListMarshaller(deserializers, new PlaylistJsonMarshaller());
        registerGsonListMarshaller(deserializers, new PlaylistItemJsonMarshaller());
        registerGsonListMarshaller(deserializers, new PlayoutHistoryMarshaller());
        registerGsonListMarshaller(deserializers, new ProgrammeJsonMarshaller());
        registerGsonListMarshaller(deserializers, new StationJsonMarshaller());
        registerGsonListMarshaller(deserializers, new VideoPlaylistJsonMarshaller());
        registerGsonListMarshaller(deserializers, new PrayerInfoJsonMarshaller());
        return deserializers;
    }

    private void registerGsonListMarshaller(List<Pair<Type, JsonDeserializer>> deserializers,
                                            GsonListJsonMarshaller marshaller) {
        // Keys the deserializer by the marshaller's own getType(), so Gson hands it exactly that
        // type; the marshaller is passed as a JsonDeserializer, so GsonListJsonMarshaller must be
        // assignable to one.
        deserializers.add(new Pair<Type, JsonDeserializer>(marshaller.getType(), marshaller));
    }

    private RestAdapter createRestAdapter(URL url, Context context, String cacheFolder, Pair<Type, JsonDeserializer>... extraDeserializers) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        List<Pair<Type, JsonDeserializer>> deserializers = commonListDeserializers();
        // Extras go after the common entries, and all of them end up on the same builder.
        deserializers.addAll(Arrays.asList(extraDeserializers));

        for (Pair<Type, JsonDeserializer> p : deserializers) {
            // registerTypeAdapter returns the builder, so reassigning keeps the chain; every pair
            // is registered by its exact Type.
            gsonBuilder = gsonBuilder.registerTypeAdapter(p.first, p.second);
        }
        return createRestAdapter(url, gsonBuilder.create(), context, cacheFolder);
    }

    private RestAdapter createRestAdapter(URL url, Gson gson, Context context, String cacheFolder) {
        final OkHttpClient okHttpClient = new OkHttpClient();
        // OkHttp treats this as a byte limit for the disk cache.
        final long cacheSize = Constants.CACHE_MAX_SIZE;
        // Each adapter keeps its cache in its own folder of the app cache directory.
        final Cache cache = new Cache(new File(context.getCacheDir(), cacheFolder), cacheSize);
        okHttpClient.setCache(cache);
        // A server slower than 30 seconds to connect or respond fails the call with a
        // RetrofitError, which the blocking methods wrap.
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);

        // The interface paths below all start with a slash and are resolved against this endpoint
        // string.
        return new RestAdapter.Builder()
                .setEndpoint(url.toString())
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .build();
    }

    public Product getProduct(String productId) throws RadioactiveApiException {
        try {
            // The null check runs before the filter, so NullIfInvalid never receives null; a
            // missing body throws "Item cannot be null", while a present but invalid product
            // returns null.
            return validProductFilter.call(checkForNull(api.getProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public Observable<Product> getProductObservable(String productId) {
        // Nothing is fetched until subscription; errors reach the subscriber as raw RetrofitError,
        // with no wrapping and no null check, and an invalid product is emitted as null.
        return api.getProductObservable(productId)
                .map(validProductFilter);
    }

    public List<Station> getStationsForProduct(String productId) throws RadioactiveApiException {
        try {
            // Same sequence as getProduct, but the whole station list is handed to the shared
            // ValidItemsFilter.
            return validStationsFilter.call(checkForNull(api.getStationsForProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public Observable<List<Station>> getStationsForProductObservable(String productId) {
        return api.getStationsForProductObservable(productId)
                .map(validStationsFilter);
    }

    /**
     * A 404 means no zones are configured and returns null; other errors rethrow
     * RadioactiveApiException.
     */
    public AdswizzZones getAdswizzZones(String productId) throws RadioactiveApiException {
        try {
            try {
                // The productId is sent as the url query parameter; a null body still throws
                // through checkForNull, unlike a 404.
                return validAdswizzZonesFilter.call(checkForNull(adswizzApi.getAdswizzZones(productId)));
            } catch (RetrofitError e) {
                // getResponse() is null when no HTTP response came back, so such failures skip the
                // 404 test and are wrapped below.
                if (e.getResponse() != null && e.getResponse().getStatus() == 404)
                    return null;

                throw new RadioactiveApiException(e);
            }
        } catch (Throwable throwable) {
            // Anything escaping the inner block, the RadioactiveApiException included, is rethrown
            // unchanged, so callers see the same exceptions they would without this outer try.
            throw sneakyThrow(throwable);
        }
    }

    public AdswizzZones getAODAdswizzZones(String productId) throws RadioactiveApiException {
        try {
            try {
                // Identical handling to getAdswizzZones, but the request goes to the
                // /v2/aod/configurations path.
                return validAdswizzZonesFilter.call(checkForNull(adswizzApi.getAODAdswizzZones(productId)));
            } catch (RetrofitError e) {
                if (e.getResponse() != null && e.getResponse().getStatus() == 404)
                    return null;

                throw new RadioactiveApiException(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public Observable<AdswizzZones> getAdswizzZonesObservable(String productId) {
        // Unlike the blocking form, a 404 here arrives through onError rather than as a null
        // value.
        return adswizzApi.getAdswizzZonesObservable(productId)
                .map(validAdswizzZonesFilter);
    }

    public List<Feed> getFeedsForProduct(String productId) throws RadioactiveApiException {
        try {
            // Product and station feeds share the same filter instance and the same error
            // handling.
            return validFeedsFilter.call(checkForNull(api.getFeedsForProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Feed> getFeedsForStation(String stationId) throws RadioactiveApiException {
        try {
            return validFeedsFilter.call(checkForNull(api.getFeedsForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public Observable<List<Feed>> getFeedsForProductObservable(String productId) {
        return api.getFeedsForProductObservable(productId)
                .map(validFeedsFilter);
    }

    public List<DJ> getDJsForStation(String stationId) throws RadioactiveApiException {
        try {
            // DJs, photo albums, events, programmes, playlists and notification channels follow
            // the same pattern, each with a new filter per call.
            return new ValidItemsFilter<DJ>().call(checkForNull(api.getDjsForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<PhotoAlbum> getPhotoAlbumsForProduct(String productId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<PhotoAlbum>().call(checkForNull(api.getPhotoAlbumsForProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<PhotoAlbum> getPhotoAlbumsForStation(String stationId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<PhotoAlbum>().call(checkForNull(api.getPhotoAlbumForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<PlayoutHistoryItem> getPlayoutHistoryForStation(String stationId) throws RadioactiveApiException {
        try {
            // Goes to the songs backend, where the station id travels as the stationId query
            // parameter rather than in the path.
            return new ValidItemsFilter<PlayoutHistoryItem>().call(checkForNull(songsApi.getPlayoutHistoryForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public Observable<List<PlayoutHistoryItem>> getPlayoutHistoryForStationObservable(String stationId) {
        // Uses the shared field filter, while the blocking variant above builds its own.
        return this.songsApi.getPlayoutHistoryForStationObservable(stationId)
                .map(validPlayoutHistoryItemFilter);
    }

    public List<Event> getEventsForProduct(String productId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<Event>().call(checkForNull(api.getEventsForProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Event> getEventsForStation(String stationId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<Event>().call(checkForNull(api.getEventsForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Programme> getProgrammesForStation(String stationId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<Programme>().call(checkForNull(api.getProgrammesForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Playlist> getPlaylistForProduct(String productId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<Playlist>().call(checkForNull(api.getPlaylistsForProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Playlist> getPlaylistForStation(String stationId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<Playlist>().call(checkForNull(api.getPlaylistsForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<VideoPlaylist> getVideoPlaylistForProduct(String productId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<VideoPlaylist>().call(checkForNull(api.getVideoPlaylistsForProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<VideoPlaylist> getVideoPlaylistForStation(String stationId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<VideoPlaylist>().call(checkForNull(api.getVideoPlaylistsForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<NotificationChannel> getNotificationChannelsForStation(String stationId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<NotificationChannel>().call(checkForNull(api.getNotificationChannelsForStation(stationId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<NotificationChannel> getNotificationChannelsForProduct(String productId) throws RadioactiveApiException {
        try {
            return new ValidItemsFilter<NotificationChannel>().call(checkForNull(api.getNotificationChannelsForProduct(productId)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<PrayerInfo> getPrayerInfoForStation(String stationId) throws RadioactiveApiException {
        try {
            try {
                // The outer catch only rethrows unchanged, so every RetrofitError surfaces as
                // RadioactiveApiException, with no 404 exception here.
                return new ValidItemsFilter<PrayerInfo>().call(checkForNull(api.getPrayerInfosForStation(stationId)));
            } catch (RetrofitError e) {
                throw new RadioactiveApiException(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public List<LastModifiedEpochData> getLastModifiedEpochDataForOrg(String orgId, int noOfRecords) throws RadioactiveApiException {
        try {
            // For orgId "abc" and noOfRecords 20 this requests the central endpoint at
            // /abc/modified?limit=20.
            return new ValidItemsFilter<LastModifiedEpochData>().call(checkForNull(api.getLastModifiedEpochDataForOrg(orgId, noOfRecords)));
        } catch (RetrofitError e) {
            throw new RadioactiveApiException(e);
        }
    }

    public Observable<List<LastModifiedEpochData>> getLastModifiedEpochDataForOrgObs(String orgId, int noOfRecords) {
        // Builds a new ValidItemsFilter for each call instead of keeping a field.
        return api.getLastModifiedEpochDataForOrgObs(orgId, noOfRecords).map(new ValidItemsFilter<LastModifiedEpochData>());
    }

    public RadioactiveApi getRawApi() {
        // Callers of the raw proxy bypass the null check, the validity filters and the exception
        // wrapping.
        return api;
    }

    private <T> T checkForNull(T t) throws RadioactiveApiException {
        // Turns a null response into a checked RadioactiveApiException, so every blocking method
        // reports it the same way as a transport error.
        if (null == t) {
            throw new RadioactiveApiException("Item cannot be null");
        }

        return t;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime and cannot fail; T is inferred as RuntimeException at call
        // sites, which skips the checked-exception rule, and the return type lets callers write
        // throw sneakyThrow(...) although it never returns.
        throw (T) throwable;
    }

    public interface RadioactiveApi {
        /**
         * Each {id} is replaced by the argument; for productId "p1" this requests
         * /products/p1/stations on the central endpoint, and Observable twins hit the same paths.
         */
        @GET("/products/{id}/stations")
        List<Station> getStationsForProduct(@Path("id") String productId);

        @GET("/products/{id}/stations")
        Observable<List<Station>> getStationsForProductObservable(@Path("id") String productId);

        @GET("/products/{id}")
        Product getProduct(@Path("id") String productId);

        @GET("/products/{id}")
        Observable<Product> getProductObservable(@Path("id") String productId);

        @GET("/products/{id}/feeds")
        List<Feed> getFeedsForProduct(@Path("id") String productId);

        @GET("/stations/{id}/feeds")
        List<Feed> getFeedsForStation(@Path("id") String stationId);

        @GET("/products/{id}/feeds")
        Observable<List<Feed>> getFeedsForProductObservable(@Path("id") String productId);

        @GET("/stations/{id}/djs")
        List<DJ> getDjsForStation(@Path("id") String stationId);

        @GET("/products/{id}/photoalbums")
        List<PhotoAlbum> getPhotoAlbumsForProduct(@Path("id") String productId);

        @GET("/stations/{id}/photoalbums")
        List<PhotoAlbum> getPhotoAlbumForStation(@Path("id") String stationId);

        @GET("/products/{id}/events")
        List<Event> getEventsForProduct(@Path("id") String productId);

        @GET("/stations/{id}/events")
        List<Event> getEventsForStation(@Path("id") String stationId);

        @GET("/stations/{id}/programmes")
        List<Programme> getProgrammesForStation(@Path("id") String stationId);

        @GET("/products/{id}/audioplaylists")
        List<Playlist> getPlaylistsForProduct(@Path("id") String productId);

        @GET("/stations/{id}/audioplaylists")
        List<Playlist> getPlaylistsForStation(@Path("id") String stationId);

        @GET("/products/{id}/videoplaylists")
        List<VideoPlaylist> getVideoPlaylistsForProduct(@Path("id") String productId);

        @GET("/stations/{id}/videoplaylists")
        List<VideoPlaylist> getVideoPlaylistsForStation(@Path("id") String stationId);

        @GET("/stations/{id}/notificationchannels")
        List<NotificationChannel> getNotificationChannelsForStation(@Path("id") String stationId);

        @GET("/products/{id}/notificationchannels")
        List<NotificationChannel> getNotificationChannelsForProduct(@Path("id") String productId);

        @GET("/stations/{id}/prayertimes")
        List<PrayerInfo> getPrayerInfosForStation(@Path("id") String stationId);

        /**
         * The path variable is the org id itself, and noOfRecords becomes the limit query
         * parameter.
         */
        @GET("/{org-id}/modified")
        List<LastModifiedEpochData> getLastModifiedEpochDataForOrg(
                @Path("org-id") String orgId,
                @Query("limit") int noOfRecords);

        @GET("/{org-id}/modified")
        Observable<List<LastModifiedEpochData>> getLastModifiedEpochDataForOrgObs(
                @Path("org-id") String orgId,
                @Query("limit") int noOfRecords);
    }

    public interface RadioactiveSongsApi {
        /**
         * Both methods hit the same path; only the return type decides blocking versus Observable.
         */
        @GET("/playouthistory")
        List<PlayoutHistoryItem> getPlayoutHistoryForStation(@Query("stationId") String stationId);

        @GET("/playouthistory")
        Observable<List<PlayoutHistoryItem>> getPlayoutHistoryForStationObservable(@Query("stationId") String stationId);
    }

    public interface RadioactiveAdswizzApi {
        /**
         * The caller's productId fills the url query parameter in all three methods.
         */
        @GET("/configurations")
        AdswizzZones getAdswizzZones(@Query("url") String url);

        @GET("/v2/aod/configurations")
        AdswizzZones getAODAdswizzZones(@Query("url") String url);

        @GET("/configurations")
        Observable<AdswizzZones> getAdswizzZonesObservable(@Query("url") String url);
    }

    private class AdswizzZonesDeserializer implements JsonDeserializer<AdswizzZones> {
        /**
         * Re-serializes the already-parsed JsonElement to text and lets AdswizzZonesJsonMarshaller
         * parse it again; typeOfT and context are ignored, and as a non-static inner class each
         * instance holds the enclosing client.
         */
        @Override
        public AdswizzZones deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            AdswizzZonesJsonMarshaller marshaller = new AdswizzZonesJsonMarshaller();
            return marshaller.fromJson(json.toString());
        }
    }
}
