package sg.vallavio.config.listeners;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Image;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.AppHost;

import static org.junit.Assert.assertEquals;

/**
 * StationsObservable reads what ContentProviderHelper stores, through an activity's loaders or
 * through a ContentResolver, and emits again after each store.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsObservableTest {
    private static final String AUTHORITY = "sg.vallavio.test.contentprovider";
    private static final String PRODUCT_ID = "product";

    private FragmentActivity activity;
    private ContentProviderHelper<List<Station>> stationsHelper;
    private StationsObservable stationsObservable;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(RadioactiveContentProvider.class, AUTHORITY);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        stationsHelper = new ContentProviderHelper<>(activity.getContentResolver(),
                RadioactiveContentProvider.getStationsUri(AUTHORITY), new StationJsonMarshaller());
        stationsObservable = new StationsObservable(AUTHORITY);
    }

    @Test
    public void createEmitsWhatWasStoredAndAgainAfterASecondStore() throws Exception {
        stationsHelper.store(PRODUCT_ID, Collections.singletonList(station("s1")));
        List<Map<String, List<Station>>> emitted =
                collect(stationsObservable.create(activity, activity.getSupportLoaderManager()));

        awaitStationIds(emitted, "s1");
        stationsHelper.store(PRODUCT_ID, Collections.singletonList(station("s2")));

        awaitStationIds(emitted, "s2");
    }

    @Test
    public void selectByParentIdEmitsTheListStoredUnderThatId() throws Exception {
        stationsHelper.store("other", Collections.singletonList(station("s9")));
        stationsHelper.store(PRODUCT_ID, Arrays.asList(station("s1"), station("s2")));

        List<List<Station>> emitted =
                collect(stationsObservable.selectByParentId(PRODUCT_ID, activity, activity.getSupportLoaderManager()));

        AppHost.waitUntil("an emission", () -> !emitted.isEmpty());
        assertEquals(Arrays.asList(station("s1"), station("s2")), emitted.get(emitted.size() - 1));
    }

    @Test
    public void selectByIdEmitsTheItemWithThatId() throws Exception {
        stationsHelper.store(PRODUCT_ID, Arrays.asList(station("s1"), station("s2")));

        List<Station> emitted =
                collect(stationsObservable.selectById(PRODUCT_ID, "s2", activity, activity.getSupportLoaderManager()));

        AppHost.waitUntil("an emission", () -> !emitted.isEmpty());
        assertEquals(station("s2"), emitted.get(emitted.size() - 1));
    }

    @Test
    public void createWithContentResolverEmitsAgainAfterAStore() throws Exception {
        stationsHelper.store(PRODUCT_ID, Collections.singletonList(station("s1")));
        List<Map<String, List<Station>>> emitted = new ArrayList<>();
        Subscription subscription = stationsObservable.create(activity.getContentResolver())
                .subscribe(addTo(emitted));

        awaitStationIds(emitted, "s1");
        stationsHelper.store(PRODUCT_ID, Collections.singletonList(station("s2")));

        awaitStationIds(emitted, "s2");
        subscription.unsubscribe();
    }

    private static <T> List<T> collect(Observable<T> observable) {
        List<T> emitted = new ArrayList<>();
        observable.subscribe(addTo(emitted));
        return emitted;
    }

    private static <T> Action1<T> addTo(final List<T> emitted) {
        return new Action1<T>() {
            @Override
            public void call(T value) {
                emitted.add(value);
            }
        };
    }

    /**
     * Waits until the latest emission holds, under the product id, exactly one station with the
     * given id; loads run on the loaders' own threads and finish on the main looper.
     */
    private static void awaitStationIds(List<Map<String, List<Station>>> emitted, String stationId) {
        AppHost.waitUntil("an emission of only " + stationId, () -> holdsStation(emitted, stationId));
    }

    private static boolean holdsStation(List<Map<String, List<Station>>> emitted, String stationId) {
        if (emitted.isEmpty()) {
            return false;
        }
        List<Station> stations = emitted.get(emitted.size() - 1).get(PRODUCT_ID);
        return stations != null && stations.size() == 1 && stations.get(0).getId().equals(stationId);
    }

    private static Station station(String id) {
        return new Station(id, "Station " + id, "",
                new Stream[]{new Stream(Uri.parse("http://radio.example.com/" + id), StreamFormat.AAC)},
                new Image[]{}, "", new Colours(), new Contact(), new String[]{});
    }
}
