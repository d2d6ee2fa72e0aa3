/*
 * Drives the podcast detail screen under Robolectric against the synced content, the stored play
 * queue and DownloadManager's records. Each test logs in through MusicServiceHost, builds the
 * detail screen from PodcastsHost.productPlaylist, and acts through row menus, download buttons or
 * the header menu. It then polls PodcastsHost's readers until the expected state appears. Queue
 * checks use PodcastsHost.queueTitles, where a leading "*" marks the current item. Download checks
 * read the requests DownloadManager holds, and one test also reads the stored metadata. The first
 * test instead walks from the live stream player through the side menu and landing tiles to play
 * an episode.
 */
package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sg.vallavio.laylio.PodcastsHost.EPISODE_1;
import static sg.vallavio.laylio.PodcastsHost.EPISODE_2;
import static sg.vallavio.laylio.AppHost.next;
import static sg.vallavio.laylio.PodcastsHost.row;
import static sg.vallavio.laylio.PodcastsHost.tap;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.vallavio.AODStorage;
import sg.vallavio.AodStorageException;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.config.playlists.PlaylistItem;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsDetailActivityTest {
    private Application app;
    private String adId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned id is the key under which the play queue is stored and read back in every
        // queue assertion.
        adId = MusicServiceHost.login(app);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the service after each test so that no player or queue state carries into the next
        // one.
        MusicServiceHost.stop();
    }

    @Test
    public void sideMenuPodcastsThenPlayNowQueuesTheItemFirstAndKeepsItPlayingOverThePausedLivePlayer() throws Exception {
        MusicServiceHost.loginWithStation(app, "laylio-fm", PlaybackType.STATION);
        MusicServiceHost.start(app);
        final List<PlayerState> states = MusicServiceHost.playerStates();
        ActivityController<StreamPlayerActivity> player = Robolectric.buildActivity(StreamPlayerActivity.class).setup();
        MusicServiceHost.deliverStartCommands(app);
        // The live stream must be playing before the podcasts entry is used, so that playing an
        // episode later has a live player to take over from.
        AppHost.waitUntil("the live stream", () -> states.contains(PlayerState.PLAYING));

        final View podcastsEntry = player.get().findViewById(R.id.side_menu_podcasts);
        AppHost.waitUntil("the podcasts entry", () -> podcastsEntry.getVisibility() == View.VISIBLE);
        podcastsEntry.performClick();
        // next hands over from the current activity controller to the one started by the awaited
        // intent.
        ActivityController<PlaylistsLandingActivity> landing =
                next(player, PlaylistsLandingActivity.class, AppHost.awaitStartedActivity(PlaylistsLandingActivity.class));
        final RecyclerView tiles = (RecyclerView) landing.get().findViewById(R.id.contentlist_items);
        // The product's tile comes first, then one per station.
        AppHost.waitUntil("3 tiles", () -> tiles.getChildCount() == 3);
        // Tile 0 is the product's own tile, so the detail opens laylio-podcasts rather than a
        // station's playlists.
        tap(tiles.getChildAt(0));
        Intent detailIntent = AppHost.awaitStartedActivity(PlaylistsDetailActivity.class);
        assertEquals("laylio-podcasts", detailIntent.getStringExtra("selected_item"));

        ActivityController<PlaylistsDetailActivity> detail = next(landing, PlaylistsDetailActivity.class, detailIntent);
        // Row 0 is the header, so row 1 is the first episode.
        tap(row(detail.get(), 1));
        FilePlayerActivity filePlayer =
                next(detail, FilePlayerActivity.class, AppHost.awaitStartedActivity(FilePlayerActivity.class)).get();
        MusicServiceHost.deliverStartCommands(app);
        // The queue holds only the tapped episode, and it is marked current.
        assertEquals(Arrays.asList("*" + EPISODE_1), PodcastsHost.queueTitles(app, adId));

        final SeekBar scrubber = (SeekBar) filePlayer.findViewById(R.id.player__scrubber);
        AppHost.waitUntil("the episode to play", () -> scrubber.getProgress() > 0);
        final int position = scrubber.getProgress();
        // The position is sampled and must then grow by more than one, so playback is seen going
        // on and not just starting.
        AppHost.waitUntil("the episode to go on", () -> scrubber.getProgress() > position + 1);
        // The last reported state is PLAYING, so no later state change ends the episode's
        // playback.
        assertEquals(PlayerState.PLAYING, states.get(states.size() - 1));
        List<ShadowLog.LogItem> plays = ShadowLog.getLogsForTag("BASSPlayer");
        // The last BASSPlayer log line is a file play, which shows that the episode and not the
        // stream is playing.
        assertTrue(plays.get(plays.size() - 1).msg.startsWith("BASS Play File,"));
    }

    @Test
    public void playNextGoesAfterTheCurrentItemAndAddToEndGoesLast() throws Exception {
        // The stored queue starts as "*Monday highlights" (current) and then "A voice from 1968".
        PodcastsHost.storeStationsQueue(app, adId);
        PlaylistsDetailActivity detail = startDetail();

        PodcastsHost.openSupportPopupMenu(row(detail, 1).findViewById(R.id.menu_more_btn));
        // Play next inserts episode 1 right after the current item, at index 1, so the queue grows
        // from 2 to 3.
        PodcastsHost.clickSupportPopupMenuItem(R.id.play_next);
        AppHost.waitUntil("3 queued items", () -> PodcastsHost.queueTitles(app, adId).size() == 3);
        PodcastsHost.openSupportPopupMenu(row(detail, 2).findViewById(R.id.menu_more_btn));
        PodcastsHost.clickSupportPopupMenuItem(R.id.add_to_end_of_queue);
        // Add to end appends episode 2 after the station items, giving 4.
        AppHost.waitUntil("4 queued items", () -> PodcastsHost.queueTitles(app, adId).size() == 4);

        assertEquals(Arrays.asList("*Monday highlights", EPISODE_1, "A voice from 1968", EPISODE_2),
                PodcastsHost.queueTitles(app, adId));
    }

    @Test
    public void addingAnItemAlreadyQueuedAsksFirstAndDownloadAllAsksForTheQueuedOnes() throws Exception {
        PlayQueueItem queued = new PlayQueueItem(PodcastsHost.playlistItems(app, "laylio").get(0), null);
        // The queue holds only episode 1, and it is current.
        PodcastsHost.playQueues(app).store(adId, new PlayQueue(queued.getId(), Arrays.asList(queued)));
        PlaylistsDetailActivity detail = startDetail();

        PodcastsHost.openSupportPopupMenu(row(detail, 1).findViewById(R.id.menu_more_btn));
        PodcastsHost.clickSupportPopupMenuItem(R.id.add_to_end_of_queue);
        AppHost.waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.duplicate_item_add_msg), Shadows.shadowOf(dialog).getMessage());
        // Nothing is added while the duplicate dialog is open.
        assertEquals(Arrays.asList("*" + EPISODE_1), PodcastsHost.queueTitles(app, adId));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("2 queued items", () -> PodcastsHost.queueTitles(app, adId).size() == 2);
        // Confirming appends a second, non-current copy of episode 1.
        assertEquals(Arrays.asList("*" + EPISODE_1, EPISODE_1), PodcastsHost.queueTitles(app, adId));

        // download all: the episode not queued yet is appended at once, the queued one if confirmed
        PodcastsHost.useNetwork(app, ConnectivityManager.TYPE_WIFI);
        // The header row opens a framework PopupMenu, while item rows open the support library
        // one, so different helpers are used.
        PodcastsHost.openPopupMenu(row(detail, 0).findViewById(R.id.playlist_detail_header_menu_btn));
        PodcastsHost.clickPopupMenuItem(R.id.download_all);
        // The first dialog is still the latest one until a new dialog shows, so the wait compares
        // instances rather than checking for null.
        AppHost.waitUntil("the second dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.duplicate_item_add_msg), Shadows.shadowOf(again).getMessage());
        // Episode 2 is not queued yet and is appended before any answer, while episode 1 waits on
        // the dialog.
        assertEquals(Arrays.asList("*" + EPISODE_1, EPISODE_1, EPISODE_2), PodcastsHost.queueTitles(app, adId));

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("4 queued items", () -> PodcastsHost.queueTitles(app, adId).size() == 4);
        // The confirmed duplicate of episode 1 goes after episode 2, giving 4 items.
        assertEquals(Arrays.asList("*" + EPISODE_1, EPISODE_1, EPISODE_2, EPISODE_1), PodcastsHost.queueTitles(app, adId));
    }

    @Test
    public void downloadOnMobileDataAsksFirstThenFetchesTheRedirectedFileAndItsMetadata() throws Exception {
        // On mobile data a download asks first, unlike the Wi-Fi tests below, where requests
        // appear without a dialog.
        PodcastsHost.useNetwork(app, ConnectivityManager.TYPE_MOBILE);
        PlaylistsDetailActivity detail = startDetail();

        row(detail, 1).findViewById(R.id.menu_download_btn).performClick();
        AppHost.waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download_alert_msg), Shadows.shadowOf(dialog).getMessage());
        // No request reaches DownloadManager until the dialog is confirmed.
        assertTrue(PodcastsHost.downloadUris(app).isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlaylistItem episode1 = PodcastsHost.playlistItems(app, "laylio").get(0);
        // The download and its metadata are fetched and stored off the main thread.
        AppHost.waitUntil("a download and its metadata", () -> !PodcastsHost.downloadUris(app).isEmpty()
                && !metadataAtStart(episode1).isEmpty());
        assertEquals(1, PodcastsHost.downloadUris(app).size());
        // The request's URI is the file's address on the local server at port 8099.
        assertEquals("http://127.0.0.1:8099/media/podcasts/episode-1.wav", PodcastsHost.downloadUris(app).get(0));
        // The stand-in's companion metadata of the file: a preroll at 0.
        assertTrue(metadataAtStart(episode1).contains("preroll"));
    }

    @Test
    public void completedDownloadIsMarkedAndDeleteRemovesIt() throws Exception {
        // Wi-Fi, so the download button requests the file without a dialog.
        PodcastsHost.useNetwork(app, ConnectivityManager.TYPE_WIFI);
        PlaylistsDetailActivity detail = startDetail();

        row(detail, 1).findViewById(R.id.menu_download_btn).performClick();
        AppHost.waitUntil("a download", () -> !PodcastsHost.downloadUris(app).isEmpty());
        // Acts as the system for each request that has not ended: it copies the file, marks the
        // request successful and broadcasts the completion the screen reacts to.
        PodcastsHost.completeDownloads(app);
        AppHost.waitUntil("the downloaded mark",
                () -> row(detail, 1).findViewById(R.id.menu_download_done_img).getVisibility() == View.VISIBLE);

        // Delete is offered once the item's download has completed.
        assertTrue(menuItemIds(PodcastsHost.openSupportPopupMenu(row(detail, 1).findViewById(R.id.menu_more_btn)))
                .contains(R.id.delete));
        PodcastsHost.clickSupportPopupMenuItem(R.id.delete);
        AppHost.waitUntil("the download button",
                () -> row(detail, 1).findViewById(R.id.menu_download_btn).getVisibility() == View.VISIBLE);
        // Deleting also removes the request from DownloadManager, not just the mark on the row.
        assertTrue(PodcastsHost.downloadUris(app).isEmpty());

        // After the delete, the menu no longer offers delete.
        assertFalse(menuItemIds(PodcastsHost.openSupportPopupMenu(row(detail, 1).findViewById(R.id.menu_more_btn)))
                .contains(R.id.delete));
    }

    @Test
    public void headerMenuQueuesAllAndDownloadsAll() throws Exception {
        PodcastsHost.useNetwork(app, ConnectivityManager.TYPE_WIFI);
        PlaylistsDetailActivity detail = startDetail();

        PodcastsHost.openPopupMenu(row(detail, 0).findViewById(R.id.playlist_detail_header_menu_btn));
        PodcastsHost.clickPopupMenuItem(R.id.queue_all);
        AppHost.waitUntil("2 queued items", () -> PodcastsHost.queueTitles(app, adId).size() == 2);
        // Queue all on an empty queue appends in playlist order and marks no item current, so no
        // title has a "*".
        assertEquals(Arrays.asList(EPISODE_1, EPISODE_2), PodcastsHost.queueTitles(app, adId));

        PodcastsHost.openPopupMenu(row(detail, 0).findViewById(R.id.playlist_detail_header_menu_btn));
        PodcastsHost.clickPopupMenuItem(R.id.download_all);
        AppHost.waitUntil("2 downloads", () -> PodcastsHost.downloadUris(app).size() == 2);
        // containsAll is used because the order of DownloadManager's records is not asserted.
        assertTrue(PodcastsHost.downloadUris(app).containsAll(Arrays.asList("http://127.0.0.1:8099/media/podcasts/episode-1.wav",
                "http://127.0.0.1:8099/media/podcasts/episode-2.wav")));
    }

    private PlaylistsDetailActivity startDetail() {
        // setup runs the activity through create, start and resume, with the intent of the product
        // playlist's tile.
        return Robolectric.buildActivity(PlaylistsDetailActivity.class, PodcastsHost.productPlaylist(app)).setup().get();
    }

    private String metadataAtStart(PlaylistItem item) {
        try {
            // The metadata is stored under the item's URL UUID, and position 0 returns the entry
            // at the start of the file.
            return new AODStorage(app).readAODMetadata(item.getUrlStringUUID()).getMetadataForPosition(0).getMetadata();
        } catch (AodStorageException e) {
            // A storage failure is rethrown unchecked, so this can be called inside the wait
            // lambdas and still fail the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Collects item ids so that a contains check can use R.id values directly.
     */
    private static List<Integer> menuItemIds(List<MenuItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (MenuItem item : items) {
            ids.add(item.getItemId());
        }
        return ids;
    }
}
