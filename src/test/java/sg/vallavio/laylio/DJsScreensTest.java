/*
 * Follows the DJ screens from the side menu. The landing tile opens DJsActivity, its second tile
 * opens that DJ's detail page, and the page shows the name, description, biography and a visible
 * link.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class DJsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.sync(app);
    }

    @Test
    public void aStationsDjOpensFromTheListWithHisProfile() throws Exception {
        // The landing screen holds 2 tiles, and tile 0 leads to the list of DJs. The intent's
        // class name is checked before that screen is started.
        Intent toList = tapLandingTile(DJsLandingActivity.class, R.string.djs_label, 2, 0);
        assertEquals(DJsActivity.class.getName(), toList.getComponent().getClassName());

        DJsActivity list = (DJsActivity) startNext(toList);
        // The list also holds 2 tiles, and tile 1 is the DJ whose profile is checked below.
        Intent toDetail = tap(list, tile((RecyclerView) list.findViewById(R.id.contentlist_items), 2, 1));

        final DJsDetailActivity detail = (DJsDetailActivity) startNext(toDetail);
        final View page = detail.findViewById(android.R.id.content);
        // The name is polled first because the detail loads off the main thread. Once it matches,
        // the other fields are read without waiting.
        waitUntil("the DJ", () -> text(page, R.id.djs_detail_name).equals("Marcus"));
        assertEquals("Drive time", text(page, R.id.djs_detail_description));
        assertEquals("Marcus plays the hits on the way home.", text(page, R.id.djs_detail_biography));
        assertEquals("http://127.0.0.1:8099/media/pages/laylio-fm.html", text(page, R.id.djs_detail_link));
        assertEquals(View.VISIBLE, page.findViewById(R.id.djs_detail_link).getVisibility());
    }
}
