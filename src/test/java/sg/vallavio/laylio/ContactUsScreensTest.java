/*
 * Checks the contact screens reached from the side menu's contact entry. A station's detail page,
 * opened from a landing tile, maps its email, phone and website buttons to SENDTO, DIAL and
 * WebViewActivity intents. A product whose phone number lacks the tel scheme still dials a tel
 * URI. A tile tapped again after returning to the landing screen opens exactly one screen. The
 * ContentScreens helpers wait for the screens' loaders before anything is read.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.fromSideMenu;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class ContactUsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.sync(app);
    }

    @Test
    public void aStationsButtonsMailCallAndOpenItsWebsite() throws Exception {
        // The landing list must hold 3 tiles. Index 1 is the station, and index 0 is the product,
        // which the second test uses.
        Intent toDetail = tapLandingTile(ContactUsLandingActivity.class, R.string.contact_us_label, 3, 1);

        ContactUsDetailActivity detail = (ContactUsDetailActivity) startNext(toDetail);
        View page = detail.findViewById(android.R.id.content);
        // The name is loaded off the main thread, so the page is polled until it shows the station
        // before any button is tapped.
        waitUntil("the station", () -> text(page, R.id.contact_us_product_station_name).equals("Laylio FM"));

        // tap first drains the intents of earlier screens, so each returned intent is the one
        // started by that button.
        Intent mail = tap(detail, page.findViewById(R.id.contact_email_btn));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:laylio-fm@laylio.example", mail.getDataString());

        Intent call = tap(detail, page.findViewById(R.id.contact_phone_btn));
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+65 6000 0001", call.getDataString());

        Intent website = tap(detail, page.findViewById(R.id.contact_website_btn));
        assertEquals(WebViewActivity.class.getName(), website.getComponent().getClassName());
        // The website button opens the page inside the app, and the address travels in the
        // selected_item extra.
        assertEquals("http://127.0.0.1:8099/media/pages/laylio-fm.html", website.getStringExtra("selected_item"));
    }

    @Test
    public void thePhoneButtonDialsANumberStoredWithoutTheTelScheme() throws Exception {
        // Reads the product JSON file, removes the tel: prefix from its phone number, and stores
        // the result under the product id laylio before the landing screen starts.
        String json = new String(Files.readAllBytes(Paths.get("stubs/radioactiveapi/data/api/products/laylio.json")),
                StandardCharsets.UTF_8).replace("\"tel:+65 6000 0000\"", "\"+65 6000 0000\"");
        new ContentProviderHelper<>(app.getContentResolver(), RadioactiveContentProvider.getProductsUri(
                app.getString(R.string.contentprovider_authority)), new ProductJsonMarshaller())
                .store("laylio", new ProductJsonMarshaller().fromJson(json));
        Intent toDetail = tapLandingTile(ContactUsLandingActivity.class, R.string.contact_us_label, 3, 0);

        ContactUsDetailActivity detail = (ContactUsDetailActivity) startNext(toDetail);
        View page = detail.findViewById(android.R.id.content);
        waitUntil("the product", () -> text(page, R.id.contact_us_product_station_name).equals("Laylio"));
        Intent call = tap(detail, page.findViewById(R.id.contact_phone_btn));
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The stored number had no scheme, yet the dial intent's data must still carry tel:.
        assertEquals("tel:+65 6000 0000", call.getDataString());
    }

    @Test
    public void backOnTheLandingScreenOneTapStartsOneScreen() throws Exception {
        // Built with a controller rather than start, so the screen can be taken through pause,
        // stop, restart, start and resume below.
        ActivityController<ContactUsLandingActivity> landing = Robolectric.buildActivity(ContactUsLandingActivity.class,
                fromSideMenu(app, ContactUsLandingActivity.class, R.string.contact_us_label)).setup();
        RecyclerView tiles = (RecyclerView) landing.get().findViewById(R.id.contentlist_items);
        assertNotNull(tap(landing.get(), tile(tiles, 3, 1)));

        // back from the screen that the tap opened
        landing.pause().stop().restart().start().resume();
        // The same tiles view is tapped after the lifecycle round trip. It must give a
        // ContactUsDetailActivity intent.
        Intent toDetail = tap(landing.get(), tile(tiles, 3, 1));
        assertEquals(ContactUsDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // Null here means the tap started only that one activity and no second copy.
        assertNull(shadowOf(landing.get()).getNextStartedActivity());
    }
}
