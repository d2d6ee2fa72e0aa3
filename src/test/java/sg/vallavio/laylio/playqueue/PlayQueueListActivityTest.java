/*
 * Drives the play queue screen under Robolectric, with the music service run through
 * MusicServiceHost. setUp logs in on a station in podcast mode, builds a helper on the user's
 * stored queue and starts the service, and tearDown stops it. Each test stores a queue built from
 * the first playlist of one or more owners and opens the screen through the player's button. It
 * then polls the stored queue, where the changes made by the screen and the service show up. The
 * screen's ItemTouchHelper callback is reached through reflection so that drag and swipe can be
 * invoked directly.
 */
package sg.vallavio.laylio.playqueue;

import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.AppHost;
import sg.vallavio.laylio.FilePlayerActivity;
import sg.vallavio.laylio.MusicServiceHost;
import sg.vallavio.laylio.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The play queue screen, opened from the podcast player, on podcasts of the API stand-in's
 * playlists: the stored queue as the playlists screen leaves it, played by the music service.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueListActivityTest {
    private Application application;
    private ContentProviderHelper<PlayQueue> storedQueues;
    /**
     * Returned by the login and used as the key of the stored queue everywhere below.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Login comes first because the queue helper and every read below are keyed by the user id
        // it returns.
        userId = MusicServiceHost.loginWithStation(application, "laylio-fm", PlaybackType.PODCAST);
        String authority = application.getString(R.string.contentprovider_authority);
        storedQueues = new ContentProviderHelper<>(application.getContentResolver(),
                RadioactiveContentProvider.getUserPlayQueueUri(authority), new PlayQueueJsonMarshaller());
        // Started before any activity is built, so the player finds the service already running
        // when it starts.
        MusicServiceHost.start(application);
    }

    @After
    public void tearDown() throws Exception {
        MusicServiceHost.stop();
    }

    @Test
    public void playsATappedItemAndGoesOnToTheNextWhenItEnds() throws Exception {
        List<PlayQueueItem> items = storeQueue("laylio");
        // The list is kept and read again inside the waits below.
        List<PlayerState> states = MusicServiceHost.playerStates();
        FilePlayerActivity player = Robolectric.buildActivity(FilePlayerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) openPlayQueue(player, items.size()).findViewById(R.id.play_queue_list);

        list.getChildAt(0).performClick();
        // Both must hold at once: the service is playing, and the stored current item is the
        // tapped row's item.
        AppHost.waitUntil("the first item playing",
                () -> states.contains(PlayerState.PLAYING) && currentItemId().equals(items.get(0).getId()));

        // the podcast is 10 s long: drag the scrubber to its 2nd second, then touch the thumb and
        // let it go without moving it, which seeks nowhere
        SeekBar scrubber = (SeekBar) player.findViewById(R.id.player__scrubber);
        AppHost.waitUntil("the podcast's length", () -> scrubber.getMax() == 10);
        // The listener is read from the shadow and called directly, standing in for a finger on
        // the scrubber.
        SeekBar.OnSeekBarChangeListener listener = ((ShadowSeekBar) Shadows.shadowOf(scrubber)).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(scrubber);
        // fromUser is true, so the change is treated as a drag by the user.
        listener.onProgressChanged(scrubber, 2, true);
        listener.onStopTrackingTouch(scrubber);
        // Passing 4 shows playback went on from the 2nd second onward.
        AppHost.waitUntil("the podcast to go on past its 4th second", () -> scrubber.getProgress() >= 4);
        listener.onStartTrackingTouch(scrubber);
        // Start and stop with no progress change in between, so a wrong seek would show as
        // progress falling below 4.
        listener.onStopTrackingTouch(scrubber);
        ShadowLooper.idleMainLooper();
        assertTrue(scrubber.getProgress() >= 4);

        // then drag it to its 9th second
        listener.onStartTrackingTouch(scrubber);
        listener.onProgressChanged(scrubber, 9, true);
        listener.onStopTrackingTouch(scrubber);
        // Seeking to 9 of 10 seconds leaves one second to play, after which the service moves on
        // to the second item.
        AppHost.waitUntil("the second item", () -> currentItemId().equals(items.get(1).getId()));
    }

    @Test
    public void movesRemovesAndClearsTheStoredQueue() throws Exception {
        // The first playlists of two owners are stored together; the screen is expected to show
        // three rows for them.
        List<PlayQueueItem> items = storeQueue("laylio", "laylio-fm");
        FilePlayerActivity player = Robolectric.buildActivity(FilePlayerActivity.class).setup().get();
        PlayQueueListActivity screen = openPlayQueue(player, 3);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.play_queue_list);
        // what the screen's ItemTouchHelper does when a row is dragged down two rows and let go
        ItemTouchHelper.Callback dragHelper = attachedCallback(screen);
        // Row 0 moves to 1 and then to 2, so the dragged item ends last: items 1, 2, 0.
        dragHelper.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        dragHelper.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP on the list ends the drag, and the moved order is stored after it, as the
        // wait below checks.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        List<String> moved = Arrays.asList(items.get(1).getId(), items.get(2).getId(), items.get(0).getId());
        AppHost.waitUntil("the moved queue", () -> moved.equals(storedItemIds()));

        // The rows are rebound after the move, so the test waits for a holder at position 1 before
        // swiping it.
        AppHost.waitUntil("the moved rows", () -> list.findViewHolderForAdapterPosition(1) != null);
        // Position 1 now holds items[2], so swiping it leaves items 1 and 0.
        dragHelper.onSwiped(list.findViewHolderForAdapterPosition(1), 0);
        List<String> removed = Arrays.asList(items.get(1).getId(), items.get(0).getId());
        AppHost.waitUntil("the queue without the swiped item", () -> removed.equals(storedItemIds()));
        // a later tap on the list stores the earlier move no more
        now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        // The stored queue is still the two items, so the stale move was not written again.
        assertEquals(removed, storedItemIds());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.clear_all_menu_item));
        AppHost.waitUntil("the cleared queue", () -> storedItemIds().isEmpty());
        // After clear, the current item is stored as the empty string rather than left pointing at
        // an item.
        assertEquals("", storedQueues.get(userId).getCurrentPlayingItemId());
    }

    /**
     * Stores, as the user's queue with no current item, the items of the first playlist of each
     * playlist owner.
     */
    private List<PlayQueueItem> storeQueue(String... playlistOwners) {
        ContentProviderHelper<List<Playlist>> playlists = new ContentProviderHelper<>(application.getContentResolver(),
                RadioactiveContentProvider.getPlaylistsUri(application.getString(R.string.contentprovider_authority)),
                new PlaylistJsonMarshaller());
        List<PlayQueueItem> items = new ArrayList<>();
        for (String owner : playlistOwners) {
            // get(0) takes each owner's first playlist and throws when the owner has none.
            for (PlaylistItem item : playlists.get(owner).get(0).getItems()) {
                items.add(new PlayQueueItem(item, null));
            }
        }
        // An empty current id stores the queue with nothing playing.
        storedQueues.store(userId, new PlayQueue("", items));
        return items;
    }

    /**
     * Opens the play queue with the player's play-queue button and waits for its rows.
     */
    private PlayQueueListActivity openPlayQueue(FilePlayerActivity player, int rows) {
        player.findViewById(R.id.playqueue_fab).performClick();
        AppHost.waitUntil("the play queue screen", () -> Shadows.shadowOf(player).peekNextStartedActivity() != null);
        // Robolectric records the started intent without launching it, so the screen is built here
        // from that intent.
        PlayQueueListActivity screen = Robolectric.buildActivity(PlayQueueListActivity.class,
                Shadows.shadowOf(player).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.play_queue_list);
        // Waits for exactly the given number of rows, not at least that many.
        AppHost.waitUntil(rows + " rows", () -> list.getChildCount() == rows);
        return screen;
    }

    /**
     * The callback of the ItemTouchHelper that the screen attaches to its list.
     */
    private static ItemTouchHelper.Callback attachedCallback(PlayQueueListActivity screen) throws ReflectiveOperationException {
        // itemTouchHelper is read from the screen, and mCallback from inside the helper, since
        // neither is public.
        Field helper = PlayQueueListActivity.class.getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(helper.get(screen));
    }

    private String currentItemId() {
        return storedQueues.get(userId).getCurrentPlayingItemId();
    }

    private List<String> storedItemIds() {
        List<String> ids = new ArrayList<>();
        // Ids are copied in stored order, so the comparisons check the order as well as the
        // members.
        for (PlayQueueItem item : storedQueues.get(userId).getQueueItems()) {
            ids.add(item.getId());
        }
        return ids;
    }
}
