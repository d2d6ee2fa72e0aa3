/*
 * Starts the live player on laylio-fm with the music service running, taps its Shows and DJs
 * buttons and the side menu's photos entry, and checks each started screen's extras and listed
 * content. opened drains the activities started before a tap, so the intent it returns is the one
 * the tap caused; startNext then builds that screen for the list checks.
 */
package sg.vallavio.laylio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sg.vallavio.common.data.PlaybackType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.start;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.text;
import static sg.vallavio.laylio.ContentScreens.tile;

/**
 * The live player's ways into the content screens: its Shows and DJs buttons, and the side menu's
 * photos entry.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerContentButtonsTest {
    @Rule
    public final ExternalResource login = MusicServiceHost.loggedInWithStation("laylio-fm", PlaybackType.STATION);
    private final Application app = RuntimeEnvironment.getApplication();
    private StreamPlayerActivity player;

    @Before
    public void setUp() {
        MusicServiceHost.start(app);
        // The service is started first so the screen finds it running when ContentScreens.start
        // builds it from the intent.
        player = start(StreamPlayerActivity.class, new Intent(app, StreamPlayerActivity.class));
    }

    @Test
    public void theShowsAndDjsButtonsListThePlayingStationsOnes() throws Exception {
        // Both buttons must be visible before either is tapped.
        waitUntil("the buttons", () -> player.findViewById(R.id.shows_fab).getVisibility() == View.VISIBLE
                && player.findViewById(R.id.djs_fab).getVisibility() == View.VISIBLE);

        Intent toShows = opened(R.id.shows_fab, ProgrammesFragmentsActivity.class);
        // The started screens learn the station from the extra "selected_item_parent_id".
        assertEquals("laylio-fm", toShows.getStringExtra("selected_item_parent_id"));
        Activity shows = startNext(toShows);
        assertEquals("The Breakfast Club", text(tile((RecyclerView) shows.findViewById(R.id.programmes_calendar_list), 4, 0),
                R.id.content_list_view_item_text));

        Intent toDjs = opened(R.id.djs_fab, DJsActivity.class);
        assertEquals("laylio-fm", toDjs.getStringExtra("selected_item_parent_id"));
        Activity djs = startNext(toDjs);
        assertEquals("Aisha", text(tile((RecyclerView) djs.findViewById(R.id.contentlist_items), 2, 0),
                R.id.content_list_view_item_text));
    }

    @Test
    public void theSideMenuOpensThePhotos() throws Exception {
        // The entry can still be absent from the layout, so the null check guards the visibility
        // read.
        waitUntil("the photos entry", () -> player.findViewById(R.id.side_menu_photos) != null
                && player.findViewById(R.id.side_menu_photos).getVisibility() == View.VISIBLE);

        Intent toLanding = opened(R.id.side_menu_photos, PhotosLandingActivity.class);
        assertEquals(app.getString(R.string.photos_label), toLanding.getStringExtra("selected_content_type"));
        // The photos landing screen must get tier 1; 0 is the default this read falls back to when
        // the extra is absent.
        assertEquals(1, toLanding.getIntExtra("tier_of_a_task", 0));
        Activity landing = startNext(toLanding);
        assertEquals("Laylio", text(tile((RecyclerView) landing.findViewById(R.id.contentlist_items), 3, 0),
                R.id.content_landing_list_item_text));
    }

    /**
     * Taps the player's view and gives the screen of the class that it starts; the companion ads
     * of the stream open their own screens meanwhile.
     */
    private Intent opened(int viewId, Class<? extends Activity> screen) {
        // Each call removes one started intent, and the empty body repeats until none is left, so
        // companion-ad screens started earlier cannot answer for the tap.
        while (shadowOf(player).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        player.findViewById(viewId).performClick();
        // Waits until a screen of the given class is started.
        Intent opened = AppHost.awaitStartedActivity(screen);
        // Runs what is posted on the main looper before the test uses the intent or starts the
        // screen.
        ShadowLooper.idleMainLooper();
        return opened;
    }
}
