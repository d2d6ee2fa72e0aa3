/*
 * Exercises the feeds screens: from a landing tile to the tabbed feeds screen with one tab per
 * category, then to a feed's detail screen and an item's web page. It also checks how a category
 * with a single feed shows that feed's items right in its tab. The second test rewrites the stored
 * feeds through the content provider while the screen is open and waits for the tab to follow. The
 * last test builds FeedItemsCardViewAdapter directly to check how setItems behaves when it is
 * handed the list it was built with.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.news.Feed;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.shows;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class FeedsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test here reads the feeds that this sync stores.
        StandIn.sync(app);
    }

    @Test
    public void theProductsFeedsOpenFromTheirCategoryTabs() throws Exception {
        Intent toTabs = tapLandingTile(FeedsLandingActivity.class, R.string.feeds_label, 3, 0);
        assertEquals(FeedsActivity.class.getName(), toTabs.getComponent().getClassName());

        final FeedsActivity tabs = (FeedsActivity) startNext(toTabs);
        final TabLayout tabStrip = (TabLayout) tabs.findViewById(R.id.tabs);
        // The tab count is polled because the tabs are built only after the feed categories load;
        // exactly two are expected.
        waitUntil("the tabs", () -> tabStrip.getTabCount() == 2);
        assertEquals(View.VISIBLE, tabStrip.getVisibility());
        assertEquals("News", tabStrip.getTabAt(0).getText().toString());
        assertEquals("Traffic", tabStrip.getTabAt(1).getText().toString());
        // The one feed of a category shows its items in the tab itself.
        waitUntil("the traffic feed", () -> shows(tabs.findViewById(R.id.content_pager), "Roadworks on the coast road"));

        // The news tab holds more than one feed, so it lists the feeds themselves as tiles rather
        // than their items.
        RecyclerView news = (RecyclerView) tabs.findViewById(R.id.list_items);
        assertEquals("Laylio News", text(tile(news, 2, 0), R.id.content_list_view_item_text));
        Intent toDetail = tap(tabs, tile(news, 2, 1));
        // The intent names the feed by its id, not by the title shown on the tile.
        assertEquals("laylio-weather", toDetail.getStringExtra("selected_item"));

        FeedsDetailActivity detail = (FeedsDetailActivity) startNext(toDetail);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.feed_item_list);
        // The detail screen lists the feed's items; only the first one is read here.
        View item = tile(items, 1, 0);
        assertEquals("Sunny weekend", text(item, R.id.lbl_feed_item_title));
        // The detail screen also shows the feed's own title above its items.
        assertTrue(shows(detail.findViewById(R.id.feeds_detail_content_frame), "Laylio Weather"));

        Intent toPage = tap(detail, item);
        assertEquals(WebViewActivity.class.getName(), toPage.getComponent().getClassName());
        // Tapping an item opens its page in the web view, with the page URL in "selected_item".
        assertEquals("http://127.0.0.1:8099/media/pages/news/laylio-weather-1.html", toPage.getStringExtra("selected_item"));
    }

    @Test
    public void aTabWhoseFeedsChangeShowsTheNewFeeds() {
        Intent toTabs = tapLandingTile(FeedsLandingActivity.class, R.string.feeds_label, 3, 0);
        final FeedsActivity tabs = (FeedsActivity) startNext(toTabs);
        // The wait makes sure the tab contents have loaded before the stored feeds change
        // underneath them.
        waitUntil("the traffic feed", () -> shows(tabs.findViewById(R.id.content_pager), "Roadworks on the coast road"));

        // The weather feed leaves the news: its one feed is shown in the tab itself.
        ContentProviderHelper<List<Feed>> feeds = new ContentProviderHelper<>(app.getContentResolver(),
                RadioactiveContentProvider.getFeedsUri(app.getString(R.string.contentprovider_authority)), new FeedsJsonMarshaller());
        List<Feed> productFeeds = feeds.get("laylio");
        // removeIf changes the list that get returned; nothing on screen changes until store
        // writes it back on the next line.
        productFeeds.removeIf(feed -> feed.getId().equals("laylio-weather"));
        feeds.store("laylio", productFeeds);
        // With one feed left, the news tab shows that feed's items inline, so one of its item
        // titles appears in the pager.
        waitUntil("the news feed", () -> shows(tabs.findViewById(R.id.content_pager), "New studio opens"));
    }

    @Test
    public void theFeedItemsAdapterTakesBackItsOwnListAfterAChange() {
        // The adapter is built with this list and later given the same list object back.
        List<FeedListItem> items = new ArrayList<>();
        // The empty strings and nulls fill fields that this test never reads.
        items.add(new FeedListItem("Laylio News", "New studio opens", "", null, null));
        FeedItemsCardViewAdapter adapter = new FeedItemsCardViewAdapter(app, items, R.layout.feed_items_cardview,
                R.id.img_feed_item_image, R.id.lbl_feed_item_title, R.id.lbl_feed_item_description,
                R.id.expand_content_btn, R.id.collapse_content_btn);
        // Grows the list after construction, so it now holds two items when it is passed back to
        // setItems.
        items.add(new FeedListItem("Laylio News", "Listener awards", "", null, null));

        adapter.setItems(items);
        // The count must cover both items. This holds only if setItems keeps the items when it is
        // given the list it already holds.
        assertEquals(2, adapter.getItemCount());
    }
}
