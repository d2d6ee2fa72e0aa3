/*
 * Drives the events screens in Robolectric, from the landing tiles through the list and detail
 * screens to the event's web page, and checks the texts that the detail screen shows for the
 * content StandIn.sync stores. Each test runs with the zone ContentScreens.useUtc sets, so the
 * expected dates and times below are fixed, and tearDown restores the zone afterwards. The first
 * test swaps in VenueGeocoder for Geocoder. The address line then comes from that shadow, and the
 * shadow records which thread asked for it.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class EventsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The expected "5 June 2027" and "10:00 AM – 4:00 PM" strings are written for this zone,
        // so it must be set before any screen formats a date.
        ContentScreens.useUtc();
        // Stores the synced content that every screen in these tests reads, before any activity is
        // started.
        StandIn.sync(app);
    }

    @After
    public void tearDown() {
        // Puts back the zone that useUtc replaced, so tests run later in the same process see the
        // zone they started with.
        ContentScreens.restoreZone();
    }

    /**
     * The shadow applies to this test only; the other test never looks up an address.
     */
    @Test
    @Config(shadows = VenueGeocoder.class)
    public void anEventOverTwoDaysShowsItsDateRangeMapAndLink() throws Exception {
        Intent toList = tapLandingTile(EventsLandingActivity.class, R.string.events_label, 3, 0);
        assertEquals(EventsActivity.class.getName(), toList.getComponent().getClassName());

        EventsActivity list = (EventsActivity) startNext(toList);
        Intent toDetail = tap(list, tile((RecyclerView) list.findViewById(R.id.contentlist_items), 2, 1));

        EventsDetailActivity detail = (EventsDetailActivity) startNext(toDetail);
        View page = detail.findViewById(android.R.id.content);
        // The title is polled instead of read at once, because the detail screen fills in after it
        // starts; once the title is there, the other fields below are read directly.
        waitUntil("the event", () -> text(page, R.id.event_title).equals("Laylio Open House"));
        // An event over two days shows both dates joined by a dash; the single-day event in the
        // next test shows one date only.
        assertEquals("5 June 2027 – 6 June 2027", text(page, R.id.event_dates));
        assertEquals("10:00 AM – 4:00 PM", text(page, R.id.event_time));
        assertEquals("Laylio Studios", text(page, R.id.event_location_description));
        assertEquals(View.VISIBLE, page.findViewById(R.id.map_holder).getVisibility());
        waitUntil("the address", () -> text(page, R.id.event_location).equals("Location: 1 Radio Lane"));
        // Reads the flag that getFromLocation sets on each call, so it reflects the last lookup
        // made.
        assertFalse("the address looked up on the main thread", VenueGeocoder.onMainThread);

        Intent toPage = tap(detail, page.findViewById(R.id.event_link));
        assertEquals(WebViewActivity.class.getName(), toPage.getComponent().getClassName());
        // The web view gets the event's page URL in the "selected_item" extra rather than the
        // event id.
        assertEquals("http://127.0.0.1:8099/media/pages/events/laylio-open-house-2027.html", toPage.getStringExtra("selected_item"));
    }

    @Test
    public void aStationsOnlyEventOpensFromTheLandingWithItsOneDate() throws Exception {
        // This landing tile leads straight to the detail screen, with no list screen in between.
        Intent toDetail = tapLandingTile(EventsLandingActivity.class, R.string.events_label, 3, 1);
        assertEquals(EventsDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        EventsDetailActivity detail = (EventsDetailActivity) startNext(toDetail);
        View page = detail.findViewById(android.R.id.content);
        waitUntil("the event", () -> text(page, R.id.event_title).equals("FM Beach Party"));
        assertEquals("17 April 2027", text(page, R.id.event_dates));
        assertEquals("4:00 PM – 10:00 PM", text(page, R.id.event_time));
    }

    /**
     * A geocoder that finds the event's venue and notes whether it was asked on the main thread.
     */
    @Implements(Geocoder.class)
    public static class VenueGeocoder {
        /**
         * Volatile because it is written on whatever thread runs the lookup and read on the test
         * thread.
         */
        static volatile boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Looper.myLooper() is null on a thread without a looper, so any such background
            // thread records false.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            // The same single address is returned whatever the coordinates and maxResults are.
            Address venue = new Address(Locale.US);
            venue.setAddressLine(0, "1 Radio Lane");
            return Collections.singletonList(venue);
        }
    }
}
