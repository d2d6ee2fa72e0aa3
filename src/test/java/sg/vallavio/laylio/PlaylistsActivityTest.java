/*
 * Checks that the playlists screen of a station lists that station's synced playlists as tiles,
 * and that tapping a tile starts the playlist's detail screen under the same parent. StandIn.sync
 * first fills the content provider from the local API on port 8099. The activity is then built
 * with the extras a landing tile passes, and the test waits for the list before reading or
 * clicking it.
 */
package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsActivityTest {

    @Test
    public void tileOfAPlaylistOpensItsDetailUnderTheSameParent() {
        Application app = RuntimeEnvironment.getApplication();
        // The tiles come from the content provider, so the sync has to end before the activity is
        // built.
        StandIn.sync(app);
        Intent intent = new Intent(app, PlaylistsActivity.class)
                .putExtra("selected_item_parent_id", "laylio-fm")
                .putExtra("selected_item_parent_name", "Laylio FM")
                .putExtra("tier_of_a_task", 2);
        PlaylistsActivity playlists = Robolectric.buildActivity(PlaylistsActivity.class, intent).setup().get();
        final RecyclerView tiles = (RecyclerView) playlists.findViewById(R.id.contentlist_items);
        // The list is polled rather than read at once; exactly one child also means laylio-fm has
        // a single synced playlist.
        AppHost.waitUntil("1 tile", () -> tiles.getChildCount() == 1);
        assertEquals("Breakfast Club Highlights",
                ((TextView) tiles.getChildAt(0).findViewById(R.id.content_list_view_item_text)).getText().toString());

        // The ripple hands clicks to the tile it wraps.
        ((ViewGroup) tiles.getChildAt(0)).getChildAt(0).performClick();

        // The tap starts the detail screen through an intent, which is awaited here rather than
        // returned by the click.
        Intent detail = AppHost.awaitStartedActivity(PlaylistsDetailActivity.class);
        // The playlist id is laylio-fm-breakfast, and the parent id is passed on unchanged.
        assertEquals("laylio-fm-breakfast", detail.getStringExtra("selected_item"));
        assertEquals("laylio-fm", detail.getStringExtra("selected_item_parent_id"));
    }
}
