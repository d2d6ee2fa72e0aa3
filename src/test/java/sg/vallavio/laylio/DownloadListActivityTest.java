/*
 * Exercises DownloadListActivity against Robolectric's DownloadManager, using a shadow that keeps
 * every cursor a query returns so each test can require all of them closed. Downloads are enqueued
 * through DownloadManagerOps and marked complete by PodcastsHost. They are then listed, removed,
 * cleared, or sent to the play queue from a row's popup menu. Queue contents are read back by the
 * advertising id that login returns. setUp clears the kept cursors because the list is static and
 * shared by every test in the class.
 */
package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sg.vallavio.laylio.PodcastsHost.EPISODE_1;
import static sg.vallavio.laylio.PodcastsHost.EPISODE_2;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.vallavio.DownloadManagerOps;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.playqueue.PlayQueueListActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadListActivityTest.CursorKeepingDownloadManager.class)
public class DownloadListActivityTest {
    private Application app;
    private String adId;
    private List<PlaylistItem> episodes;

    @Before
    public void setUp() throws Exception {
        CursorKeepingDownloadManager.cursors.clear();
        app = RuntimeEnvironment.getApplication();
        // The id returned by login later keys queueTitles and storeStationsQueue.
        adId = MusicServiceHost.login(app);
        episodes = PodcastsHost.playlistItems(app, "laylio");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never call MusicServiceHost.start.
        MusicServiceHost.stop();
    }

    @Test
    public void manageDownloadsOfThePlayQueueOpensTheDownloadsScreen() {
        PlayQueueListActivity playQueue = Robolectric.buildActivity(PlayQueueListActivity.class).setup().get();

        Shadows.shadowOf(playQueue).clickMenuItem(R.id.manage_download_menu_item);

        // awaitStartedActivity drops screens started before the one it waits for, so only
        // DownloadListActivity needs to appear among the started activities.
        AppHost.awaitStartedActivity(DownloadListActivity.class);
    }

    @Test
    public void downloadThatCompletesIsListedAndRemoveDeletesIt() throws Exception {
        download(episodes.get(0), "episode-1.wav");
        final RecyclerView list = startDownloads();

        // Completion comes after the screen is showing, so the row must appear while the screen is
        // open rather than at its first load.
        PodcastsHost.completeDownloads(app);
        AppHost.waitUntil("1 row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(EPISODE_1, ((TextView) row.findViewById(R.id.downloaded_podcast_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.remove_downloaded_btn).getVisibility());

        // Removing the row must also empty the download URIs that PodcastsHost reads. Every cursor
        // queried for the list must be closed by then.
        row.findViewById(R.id.remove_downloaded_btn).performClick();
        AppHost.waitUntil("no row", () -> list.getChildCount() == 0);
        assertTrue(PodcastsHost.downloadUris(app).isEmpty());
        CursorKeepingDownloadManager.assertAllClosed();
    }

    @Test
    public void clearAllRemovesEveryDownload() throws Exception {
        download(episodes.get(0), "episode-1.wav");
        download(episodes.get(1), "episode-2.wav");
        PodcastsHost.completeDownloads(app);
        DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) downloads.findViewById(R.id.downloaded_podcasts_list);
        AppHost.waitUntil("2 rows", () -> list.getChildCount() == 2);

        // Clear all acts on both rows at once: the list empties and no download URI is left.
        Shadows.shadowOf(downloads).clickMenuItem(R.id.clear_all_menu_item);

        AppHost.waitUntil("no row", () -> list.getChildCount() == 0);
        assertTrue(PodcastsHost.downloadUris(app).isEmpty());
        CursorKeepingDownloadManager.assertAllClosed();
    }

    @Test
    public void playNowQueuesTheDownloadAsCurrentAndReturnsToThePlayQueue() throws Exception {
        // Only this test starts the service, because play now here ends with the item queued as
        // the current one.
        MusicServiceHost.start(app);
        download(episodes.get(0), "episode-1.wav");
        PodcastsHost.completeDownloads(app);
        DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) downloads.findViewById(R.id.downloaded_podcasts_list);
        AppHost.waitUntil("1 row", () -> list.getChildCount() == 1);

        PodcastsHost.openPopupMenu(list.getChildAt(0).findViewById(R.id.downloaded_menu_more_btn));
        PodcastsHost.clickPopupMenuItem(R.id.play_now);

        // Play now finishes the screen with RESULT_OK. The queue then holds only the downloaded
        // episode, starred as current.
        AppHost.waitUntil("the screen to finish", downloads::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(downloads).getResultCode());
        AppHost.waitUntil("a queued item", () -> !PodcastsHost.queueTitles(app, adId).isEmpty());
        assertEquals(Arrays.asList("*" + EPISODE_1), PodcastsHost.queueTitles(app, adId));
        CursorKeepingDownloadManager.assertAllClosed();
    }

    @Test
    public void playNextGoesAfterTheCurrentItemAndAddToEndGoesLast() throws Exception {
        // The stored stations queue starts with two titles, with Monday highlights as the current
        // one. Play next grows the queue to 3, and add to end grows it to 4.
        PodcastsHost.storeStationsQueue(app, adId);
        download(episodes.get(0), "episode-1.wav");
        download(episodes.get(1), "episode-2.wav");
        PodcastsHost.completeDownloads(app);
        final RecyclerView list = startDownloads();
        AppHost.waitUntil("2 rows", () -> list.getChildCount() == 2);

        // Rows are looked up by title rather than position, so the check does not depend on the
        // order of the list.
        PodcastsHost.openPopupMenu(rowTitled(list, EPISODE_1).findViewById(R.id.downloaded_menu_more_btn));
        PodcastsHost.clickPopupMenuItem(R.id.play_next);
        AppHost.waitUntil("3 queued items", () -> PodcastsHost.queueTitles(app, adId).size() == 3);
        PodcastsHost.openPopupMenu(rowTitled(list, EPISODE_2).findViewById(R.id.downloaded_menu_more_btn));
        PodcastsHost.clickPopupMenuItem(R.id.add_to_end_of_queue);
        AppHost.waitUntil("4 queued items", () -> PodcastsHost.queueTitles(app, adId).size() == 4);

        // Play next put EPISODE_1 right after the current Monday highlights, ahead of A voice from
        // 1968, and add to end put EPISODE_2 last.
        assertEquals(Arrays.asList("*Monday highlights", EPISODE_1, "A voice from 1968", EPISODE_2),
                PodcastsHost.queueTitles(app, adId));
    }

    /**
     * Enqueues the item's file as the playlist screen does, from the address its redirect gives.
     */
    private void download(PlaylistItem item, String file) {
        // The file address is the one the playlist's redirect leads to. It is passed along with
        // the item's URL UUID.
        new DownloadManagerOps(app).downloadPlaylistItem(
                Uri.parse("http://127.0.0.1:8099/media/podcasts/" + file), item.getUrlStringUUID());
    }

    private RecyclerView startDownloads() {
        DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        return (RecyclerView) downloads.findViewById(R.id.downloaded_podcasts_list);
    }

    /**
     * Scans only the rows currently laid out as children of the list, and fails the test when none
     * of them has the title.
     */
    private static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.downloaded_podcast_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * DownloadManager as Robolectric has it, keeping each cursor that a query hands out.
     */
    @Implements(DownloadManager.class)
    public static class CursorKeepingDownloadManager extends ShadowDownloadManager {
        /**
         * A CopyOnWriteArrayList is used because queries can run on the app's loader threads while
         * the test thread reads the list.
         */
        static final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Every cursor handed out is kept, whatever the query.
            Cursor cursor = super.query(query);
            cursors.add(cursor);
            return cursor;
        }

        static void assertAllClosed() {
            // The message reports how many cursors were handed out. An empty list passes, because
            // allMatch is true when there is nothing to match.
            assertTrue(cursors.size() + " cursors", cursors.stream().allMatch(Cursor::isClosed));
        }
    }
}
