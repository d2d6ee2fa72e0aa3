/*
 * Tests the last-ten-songs screens for a station while MusicServiceHost runs the music service.
 * The login rule stores the selected station before each test and stops playback after it. The
 * first test empties the station's history, starts the player, and catches the
 * update_playout_history intent that the app sends. It then runs ManualSyncService on that intent
 * by hand and checks that the history is filled again. The second test returns to the landing
 * screen after a tap and checks that one more tap starts exactly one screen.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.common.sync.ManualSyncService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio.AppHost.waitUntil;
import static sg.vallavio.laylio.ContentScreens.fromSideMenu;
import static sg.vallavio.laylio.ContentScreens.start;
import static sg.vallavio.laylio.ContentScreens.startNext;
import static sg.vallavio.laylio.ContentScreens.tap;
import static sg.vallavio.laylio.ContentScreens.tapLandingTile;
import static sg.vallavio.laylio.ContentScreens.tile;

@RunWith(RobolectricTestRunner.class)
public class LastTenSongsScreensTest {
    @Rule
    public final ExternalResource login = MusicServiceHost.loggedInWithStation("laylio-fm", PlaybackType.STATION);
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentProviderHelper<List<PlayoutHistoryItem>> history;

    @Before
    public void setUp() {
        // Starts the service and registers its binder before any screen binds to it.
        MusicServiceHost.start(app);
        // Reads and writes the playout history kept in the content provider, keyed by station id.
        history = new ContentProviderHelper<>(app.getContentResolver(),
                RadioactiveContentProvider.getPlayoutHistoryUri(app.getString(R.string.contentprovider_authority)),
                new PlayoutHistoryMarshaller());
    }

    @Test
    public void aNewSongRefreshesTheStationsLastSongs() throws Exception {
        Intent toList = tapLandingTile(LastTenSongsLandingActivity.class, R.string.last10songs_label, 2, 0);
        // The landing tile passes the station's id to the history screen as the parent id.
        assertEquals("laylio-fm", toList.getStringExtra("selected_item_parent_id"));

        LastTenSongsActivity list = (LastTenSongsActivity) startNext(toList);
        final RecyclerView songs = (RecyclerView) list.findViewById(R.id.contentlist_items);
        // The list is read once with the synced history before that history is replaced by an
        // empty one.
        tile(songs, 10, 0);
        // The history the station had before the song.
        history.store("laylio-fm", new ArrayList<PlayoutHistoryItem>());
        // An empty list here shows that the screen follows changes to the stored history.
        waitUntil("the old history", () -> songs.getAdapter().getItemCount() == 0);

        // The player plays the station and its stream names a song.
        start(StreamPlayerActivity.class, new Intent(app, StreamPlayerActivity.class));
        // A one-element array, because the lambda can only capture effectively final locals but
        // has to hand the found intent back out.
        final Intent[] refresh = new Intent[1];
        waitUntil("the refresh", () -> {
            // Each poll drains the started-service queue until it finds the refresh. Other intents
            // read along the way are dropped, and intents queued after the refresh stay in the
            // queue.
            for (Intent started = shadowOf(app).getNextStartedService(); started != null && refresh[0] == null;
                 started = shadowOf(app).getNextStartedService()) {
                if ("update_playout_history".equals(started.getAction())) {
                    refresh[0] = started;
                }
            }
            return refresh[0] != null;
        });
        assertEquals(ManualSyncService.class.getName(), refresh[0].getComponent().getClassName());
        // The refresh carries the station whose history is to be reloaded.
        assertEquals("laylio-fm", refresh[0].getStringExtra("selected_station_key_for_content"));

        // Robolectric only records started services, so the sync service is built and run here, on
        // the test thread.
        Robolectric.buildIntentService(ManualSyncService.class, refresh[0]).handleIntent();
        // Reads the list again after the sync has stored the new history.
        tile(songs, 10, 0);
        // The refresh sends no domain mapping; the stand-in's history names the host that the app reaches.
        assertEquals("http://127.0.0.1:8099/media/images/songs/laylio-fm-1.png",
                history.get("laylio-fm").get(0).getSong().getCoverUrl());
    }

    @Test
    public void backOnTheLandingScreenOneTapStartsOneScreen() {
        // setup() takes the landing screen through create, start and resume with the intent that
        // the side menu would send.
        ActivityController<LastTenSongsLandingActivity> landing = Robolectric.buildActivity(LastTenSongsLandingActivity.class,
                fromSideMenu(app, LastTenSongsLandingActivity.class, R.string.last10songs_label)).setup();
        RecyclerView tiles = (RecyclerView) landing.get().findViewById(R.id.contentlist_items);
        // The first tap opens the history screen; its intent is not needed here.
        tap(landing.get(), tile(tiles, 2, 0));

        // back from the history that the tap opened
        landing.pause().stop().restart().start().resume();
        // After the pause-to-resume round trip, a second tap must still open the history list.
        assertEquals(LastTenSongsActivity.class.getName(), tap(landing.get(), tile(tiles, 2, 1)).getComponent().getClassName());
        // No second start is queued, so the single tap opened only one screen.
        assertNull(shadowOf(landing.get()).getNextStartedActivity());
    }
}
