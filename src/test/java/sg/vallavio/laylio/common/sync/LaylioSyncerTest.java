/*
 * Runs LaylioSyncer against RadioactiveApiStandIn, served on a local port over a data folder, with
 * the content provider registered under a test authority. It then reads back what was stored.
 * sync() returns before the work ends, so setUp installs an RxJava hook that wraps subscribers and
 * counts syncEnded down on completion or error, and sync waits on that latch. Tests that change
 * data work on a copy from copyOfData, so the shared folder stays unchanged. The server starts at
 * a test's first sync, on the folder given then, and tearDown stops it.
 */
package sg.vallavio.laylio.common.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import radioactiveapi.RadioactiveApiStandIn;
import rx.Observable;
import rx.Subscriber;
import rx.observers.SafeSubscriber;
import rx.plugins.RxJavaHooks;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.NotificationChannelJsonMarshaller;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getAdswizzZonesUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getDJsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getEventsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getFeedsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getNorificationChannelsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getPhotoAlbumsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getPlaylistsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getPlayoutHistoryUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getPrayerInfosUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getProductsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getProgrammesUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getStationsUri;
import static sg.vallavio.contentproviders.RadioactiveContentProvider.getVideoPlaylistsUri;

/**
 * Syncs from the stand-in of the station's API (stubs/radioactiveapi) into the content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LaylioSyncerTest {
    /**
     * The provider is registered under this authority in setUp, and every URI the tests read is
     * built from it.
     */
    private static final String AUTHORITY = "sg.vallavio.test.syncer";
    private static final File DATA = new File("stubs/radioactiveapi/data");
    /**
     * The value the stored last-modified epoch must take after a sync of the data folder.
     */
    private static final long DATA_EPOCH = 1796860800000L;
    private static final String PRODUCT = "laylio";
    private static final String FM = "laylio-fm";
    private static final String GOLD = "laylio-gold";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Null until a test starts the server; tearDown stops it only when set.
     */
    private RadioactiveApiStandIn standIn;
    /**
     * Replaced at each sync, and read by signallingEnd only when a subscription ends.
     */
    private CountDownLatch syncEnded;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(RadioactiveContentProvider.class, AUTHORITY);
        // sync() subscribes to a Retrofit observable, whose work runs on Retrofit's own thread:
        // this tells when a subscription made with subscribe() has ended.
        RxJavaHooks.setOnObservableStart((observable, onSubscribe) -> (Observable.OnSubscribe<Object>) subscriber ->
                onSubscribe.call(subscriber instanceof SafeSubscriber ? signallingEnd(subscriber) : subscriber));
    }

    @After
    public void tearDown() {
        // Clears the global hook so later tests in the same JVM run with plain RxJava.
        RxJavaHooks.reset();
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void syncStoresTheProductTheStationsAndTheEnabledContent() throws Exception {
        sync(DATA);

        // The default -1 would show the epoch was never stored.
        assertEquals(DATA_EPOCH, preferences.getLong("last_modified_epoch_millis", -1));
        assertEquals("Laylio", helper(getProductsUri(AUTHORITY), new ProductJsonMarshaller()).get(PRODUCT).getName());
        List<Station> stations = helper(getStationsUri(AUTHORITY), new StationJsonMarshaller()).get(PRODUCT);
        // Joined in stored order, so the check also fixes the stations' order.
        assertEquals(FM + "," + GOLD, stations.stream().map(Station::getId).collect(Collectors.joining(",")));
        // Each id given must have a non-empty list stored, so an owner left out of a call is not
        // checked for that kind.
        assertListsStored(getFeedsUri(AUTHORITY), new FeedsJsonMarshaller(), PRODUCT, FM, GOLD);
        assertListsStored(getDJsUri(AUTHORITY), new DJsJsonMarshaller(), FM, GOLD);
        assertListsStored(getPhotoAlbumsUri(AUTHORITY), new PhotoAlbumJsonMarshaller(), PRODUCT, FM, GOLD);
        assertListsStored(getPlayoutHistoryUri(AUTHORITY), new PlayoutHistoryMarshaller(), FM, GOLD);
        assertListsStored(getEventsUri(AUTHORITY), new EventJsonMarshaller(), PRODUCT, FM, GOLD);
        assertListsStored(getPlaylistsUri(AUTHORITY), new PlaylistJsonMarshaller(), PRODUCT, FM, GOLD);
        assertListsStored(getProgrammesUri(AUTHORITY), new ProgrammeJsonMarshaller(), FM, GOLD);
        assertListsStored(getVideoPlaylistsUri(AUTHORITY), new VideoPlaylistJsonMarshaller(), PRODUCT, FM, GOLD);
        assertListsStored(getNorificationChannelsUri(AUTHORITY), new NotificationChannelJsonMarshaller(), PRODUCT, FM, GOLD);
        assertListsStored(getPrayerInfosUri(AUTHORITY), new PrayerInfoJsonMarshaller(), FM, GOLD);
        ContentProviderHelper<AdswizzZones> zones = helper(getAdswizzZonesUri(AUTHORITY), new AdswizzZonesJsonMarshaller());
        // Ad zones are checked for a third id beyond the two stations.
        for (String id : new String[]{FM, GOLD, "laylio-podcasts"}) {
            assertNotNull(id, zones.get(id));
        }
        // the three APIs keep their HTTP caches apart, none in the cache root itself
        assertFalse(new File(context.getCacheDir(), "journal").exists());
        for (String api : new String[]{"api", "adswizz", "songs"}) {
            // Each API's cache is expected under http-api, http-adswizz or http-songs, each with
            // its own journal.
            assertTrue(api, new File(context.getCacheDir(), "http-" + api + "/journal").exists());
        }
    }

    @Test
    public void theProductsFeedsComeAsAnObservableToo() throws Exception {
        standIn = RadioactiveApiStandIn.start(0, DATA);
        // One root is passed for all three of the client's API URLs.
        URL root = new URL("http://127.0.0.1:" + standIn.getPort() + "/api");

        // toBlocking().single() waits for the request and fails unless exactly one list is
        // emitted.
        List<Feed> feeds = new RadioactiveApiClient(root, root, root, context)
                .getFeedsForProductObservable(PRODUCT).toBlocking().single();

        assertEquals("laylio-news,laylio-weather,laylio-traffic",
                feeds.stream().map(Feed::getId).collect(Collectors.joining(",")));
    }

    @Test
    public void aSyncWithAnUnchangedEpochChangesNothing() throws Exception {
        // A copy is used because the product file is rewritten below.
        File data = copyOfData();
        sync(data);
        Path productFile = data.toPath().resolve("api/products/laylio.json");
        // The file is read and written back as UTF-8 with only the name changed, so the epoch the
        // server reports stays the same.
        Files.write(productFile, new String(Files.readAllBytes(productFile), "UTF-8")
                .replace("\"name\": \"Laylio\"", "\"name\": \"Renamed\"").getBytes("UTF-8"));

        // The second sync reuses the running server, which serves the edited copy.
        sync(data);

        assertEquals(DATA_EPOCH, preferences.getLong("last_modified_epoch_millis", -1));
        // The stored name is still the old one, so a sync that sees an unchanged epoch leaves the
        // product as it was.
        assertEquals("Laylio", helper(getProductsUri(AUTHORITY), new ProductJsonMarshaller()).get(PRODUCT).getName());
    }

    @Test
    public void aFailingProductRequestLeavesTheStoredEpoch() throws Exception {
        File data = copyOfData();
        // Without the product file the product request fails, and the epoch preset to 1 shows
        // whether the sync touched it.
        Files.delete(data.toPath().resolve("api/products/laylio.json"));
        preferences.edit().putLong("last_modified_epoch_millis", 1L).commit();

        sync(data);

        assertEquals(1L, preferences.getLong("last_modified_epoch_millis", -1));
        // No product is stored when its request fails.
        assertNull(helper(getProductsUri(AUTHORITY), new ProductJsonMarshaller()).get(PRODUCT));
    }

    /**
     * Runs one sync against the stand-in, started on the data folder at the first call.
     */
    private void sync(File data) throws Exception {
        // Started only once per test, so a later call's folder is ignored and the first one is
        // served.
        if (standIn == null) {
            standIn = RadioactiveApiStandIn.start(0, data);
        }
        String root = "http://127.0.0.1:" + standIn.getPort();
        LaylioSyncer syncer = new LaylioSyncer(context, new URL(root + "/api"), new URL(root + "/adswizz"),
                new URL(root + "/songs"), AUTHORITY, PRODUCT, "vallavio");
        // A fresh latch is set before sync() starts, because the hook reads this field only when a
        // subscription ends.
        syncEnded = new CountDownLatch(1);
        syncer.sync();
        // The test fails instead of hanging when no wrapped subscription ends within 60 seconds.
        assertTrue("sync did not end", syncEnded.await(60, TimeUnit.SECONDS));
    }

    private Subscriber<Object> signallingEnd(Subscriber<? super Object> actual) {
        // Built on actual so both share one subscription list, and unsubscribing one unsubscribes
        // the other.
        return new Subscriber<Object>(actual) {
            @Override
            public void onNext(Object o) {
                actual.onNext(o);
            }

            @Override
            public void onError(Throwable e) {
                actual.onError(e);
                // The countdown comes after actual has handled the event, so whatever it stored is
                // there when the test resumes.
                syncEnded.countDown();
            }

            @Override
            public void onCompleted() {
                actual.onCompleted();
                syncEnded.countDown();
            }
        };
    }

    private File copyOfData() throws IOException {
        // Called once per test at most; TemporaryFolder refuses a second folder named data.
        Path copy = folder.newFolder("data").toPath();
        // The walk's stream holds open directory handles, so it is closed by try-with-resources.
        try (Stream<Path> paths = Files.walk(DATA.toPath())) {
            // Files.walk lists a directory before its contents, so each directory is created
            // before any file is copied into it.
            for (Path path : paths.collect(Collectors.toList())) {
                // The data root relativizes to an empty path and so maps onto the copy folder
                // itself.
                Path target = copy.resolve(DATA.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        return copy.toFile();
    }

    private <T> ContentProviderHelper<T> helper(Uri uri, JsonMarshaller<T> marshaller) {
        return new ContentProviderHelper<>(context.getContentResolver(), uri, marshaller);
    }

    private <T extends List<?>> void assertListsStored(Uri uri, JsonMarshaller<T> marshaller, String... ids) {
        for (String id : ids) {
            T list = helper(uri, marshaller).get(id);
            // A null entry and an empty list both fail, with the URI and id naming which one.
            assertFalse(uri + " " + id, list == null || list.isEmpty());
        }
    }
}
