/*
 * Runs ContentProviderHelper against a RadioactiveContentProvider registered under a test
 * authority. Lists of stations are stored under a product id and read back through the same
 * stations URI. One test writes through a helper given a DomainMapper and reads through a plain
 * one, so the host rewrite can be seen in what was stored. The other test checks stream selection
 * on a station read back from the provider.
 */
package sg.vallavio.contentproviders;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.vallavio.DomainMapper;
import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Image;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;

import static org.junit.Assert.assertEquals;

/**
 * Stores values through ContentProviderHelper into RadioactiveContentProvider with a domain mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderHelperTest {
    private static final String AUTHORITY = "sg.vallavio.test.contentprovider";
    private static final String PRODUCT_ID = "product";

    private ContentResolver contentResolver;
    private ContentProviderHelper<List<Station>> stationsHelper;

    @Before
    public void setUp() {
        // Registers the provider with Robolectric under AUTHORITY, so that the resolver below can
        // reach the stations URI built from the same authority.
        Robolectric.setupContentProvider(RadioactiveContentProvider.class, AUTHORITY);
        contentResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // This helper has no DomainMapper and is used for reading. A rewritten URL read through it
        // therefore shows that the mapping took effect when the value was stored.
        stationsHelper = new ContentProviderHelper<>(contentResolver,
                RadioactiveContentProvider.getStationsUri(AUTHORITY), new StationJsonMarshaller());
    }

    @Test
    public void domainMapperRewritesHostsOfStoredUrls() {
        Map<Uri, Uri> mappings = new HashMap<>();
        // Only the host is mapped. The path /live is kept, so the stored stream URL has the same
        // path under the new host.
        mappings.put(Uri.parse("http://old.example.com"), Uri.parse("http://new.example.com"));
        ContentProviderHelper<List<Station>> mappingHelper = new ContentProviderHelper<>(contentResolver,
                RadioactiveContentProvider.getStationsUri(AUTHORITY), new StationJsonMarshaller(),
                new DomainMapper(mappings));

        mappingHelper.store(PRODUCT_ID, Collections.singletonList(station("s1", "http://old.example.com/live")));

        assertEquals("http://new.example.com/live",
                stationsHelper.get(PRODUCT_ID).get(0).getStream().getUriString());
    }

    @Test
    public void aStoredStationGivesItsNextStreamOnceSelected() {
        stationsHelper.store(PRODUCT_ID, Collections.singletonList(new Station("s1", "Station s1", "",
                new Stream[]{new Stream(Uri.parse("http://127.0.0.1/aac"), StreamFormat.AAC),
                        new Stream(Uri.parse("http://127.0.0.1/opus"), StreamFormat.OPUS)},
                new Image[]{}, "", new Colours(), new Contact(), new String[]{})));
        Station station = stationsHelper.get(PRODUCT_ID).get(0);

        // With two streams, selectNextStream moves from the first (AAC) to the second (OPUS), and
        // the next call wraps back to the first.
        station.selectNextStream();
        assertEquals("http://127.0.0.1/opus", station.getStream().getUriString());
        station.selectNextStream();
        assertEquals("http://127.0.0.1/aac", station.getStream().getUriString());
    }

    private static Station station(String id, String streamUrl) {
        return new Station(id, "Station " + id, "", new Stream[]{new Stream(Uri.parse(streamUrl), StreamFormat.AAC)},
                new Image[]{}, "", new Colours(), new Contact(), new String[]{});
    }
}
