/*
 * Walks the video screens from the videos landing tile through a playlist and its detail list to
 * the video player, checking the intent extras passed at each step, and checks that the player
 * closes with a toast when no YouTube app is installed. setUp syncs the content before each test;
 * the first test registers a YouTube launcher activity with the package manager before the player
 * starts, and the second leaves it out.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio.ContentScreens.start;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class VideosScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test begins on freshly synced content.
        StandIn.sync(app);
    }

    @Test
    public void aVideoOfAPlaylistPlaysWithTheIdOfItsLink() throws Exception {
        // Must run before the player is started, since the player looks the app up.
        installYouTube();
        // Taps a tile on the videos landing screen and returns the intent it started.
        Intent toTabs = tapLandingTile(VideoPlaylistsLandingActivity.class, R.string.videos_label, 3, 0);
        assertEquals(VideoPlaylistsActivity.class.getName(), toTabs.getComponent().getClassName());

        VideoPlaylistsActivity tabs = (VideoPlaylistsActivity) startNext(toTabs);
        RecyclerView playlists = (RecyclerView) tabs.findViewById(R.id.list_items);
        assertEquals("Laylio TV Extras", text(tile(playlists, 2, 1), R.id.content_list_view_item_text));
        // tap returns the intent that the tap started.
        Intent toDetail = tap(tabs, tile(playlists, 2, 1));

        VideoPlaylistsDetailActivity detail = (VideoPlaylistsDetailActivity) startNext(toDetail);
        // The playlist's fragment lies over the layout's own empty list of the same id.
        RecyclerView videos = (RecyclerView) detail.getSupportFragmentManager()
                .findFragmentById(R.id.contentlist_items_frame).getView().findViewById(R.id.contentlist_items);
        assertEquals("Making of the jingle", text(tile(videos, 1, 0), R.id.video_title));
        Intent toPlayer = tap(detail, tile(videos, 1, 0));
        assertEquals(VideoPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        // The embed link carries the video's id, and the same id goes in "selected_item".
        assertEquals("https://www.youtube.com/embed/Lay1i0Vid03", toPlayer.getStringExtra("selected_video_url"));
        assertEquals("Lay1i0Vid03", toPlayer.getStringExtra("selected_item"));

        VideoPlayerActivity player = (VideoPlayerActivity) startNext(toPlayer);
        // With the launcher registered the player stays open.
        assertFalse(player.isFinishing());
        assertEquals("How the station jingle was made.", text(player.findViewById(android.R.id.content), R.id.video_description));
    }

    @Test
    public void withoutTheYouTubeAppThePlayerSaysSoAndCloses() {
        // A short youtu.be link, with no YouTube app registered in this test.
        Intent toPlayer = new Intent(app, VideoPlayerActivity.class)
                .putExtra("selected_video_url", "https://youtu.be/Lay1i0Vid02")
                .putExtra("selected_item", "Lay1i0Vid02");
        VideoPlayerActivity player = start(VideoPlayerActivity.class, toPlayer);
        // Without the app the player finishes while starting and shows the not-found message.
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.youtube_app_not_found_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The player needs the YouTube app, found by its launch intent.
     */
    private void installYouTube() throws Exception {
        // Package and class the launcher activity is registered under.
        ComponentName launcher = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the activity, then gives it a MAIN/LAUNCHER filter so a launch-intent lookup
        // for the package finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
