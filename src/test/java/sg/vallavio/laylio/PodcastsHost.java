package sg.vallavio.laylio;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Test support for the podcast screens: the listener's play queue, the network type, the system's
 * part of DownloadManager downloads and popup menus.
 */
final class PodcastsHost {
    /**
     * The titles of the items of the product's podcast playlist.
     */
    static final String EPISODE_1 = "Episode 1: Starting out";
    static final String EPISODE_2 = "Episode 2: On the road";

    private PodcastsHost() {
    }

    /**
     * The intent of the product playlist's landing tile, which starts its detail screen.
     */
    static Intent productPlaylist(Context context) {
        return new Intent(context, PlaylistsDetailActivity.class)
                .putExtra("selected_item", "laylio-podcasts")
                .putExtra("selected_item_parent_id", "laylio")
                .putExtra("selected_item_parent_name", "Laylio")
                .putExtra("tier_of_a_task", 2);
    }

    /**
     * The detail screen's row at the position once it is laid out: the header at 0, then the
     * items.
     */
    static View row(PlaylistsDetailActivity detail, final int position) {
        final RecyclerView rows = (RecyclerView) detail.findViewById(R.id.playlistitemsview);
        // The row exists only once the RecyclerView has laid it out. Until then findViewByPosition
        // gives null, so this waits before reading it.
        AppHost.waitUntil("row " + position, () -> rows.getLayoutManager().findViewByPosition(position) != null);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Taps a ripple-wrapped tile or row: the ripple hands clicks to the view it wraps.
     */
    static void tap(View rippleWrapped) {
        ((ViewGroup) rippleWrapped).getChildAt(0).performClick();
    }

    /**
     * Stores PlayQueue objects as JSON at the user play-queue URI of the app's authority. Entries
     * are keyed by the listener's id, as in get and store below.
     */
    static ContentProviderHelper<PlayQueue> playQueues(Context context) {
        return new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getUserPlayQueueUri(context.getString(R.string.contentprovider_authority)),
                new PlayQueueJsonMarshaller());
    }

    /**
     * The titles of the stored queue in order, the current one marked with a leading "*".
     */
    static List<String> queueTitles(Context context, String adId) {
        List<String> titles = new ArrayList<>();
        PlayQueue queue = playQueues(context).get(adId);
        // With no queue stored for the id, the result is an empty list, not null.
        if (queue != null) {
            for (PlayQueueItem item : queue.getQueueItems()) {
                // For a queue A, B whose current id is B's, the titles are "A", "*B".
                boolean current = item.getId().equals(queue.getCurrentPlayingItemId());
                titles.add((current ? "*" : "") + item.getPlaylistItem().getTitle());
            }
        }
        return titles;
    }

    /**
     * Stores the listener's queue of two station podcasts: the first item of laylio-fm's first
     * playlist, playing, then that of laylio-gold's.
     */
    static void storeStationsQueue(Context context, String adId) {
        // The queue's current id is the first item's, so the first item plays first. The second
        // item becomes current only once the first ends.
        PlayQueueItem current = new PlayQueueItem(playlistItems(context, "laylio-fm").get(0), null);
        playQueues(context).store(adId, new PlayQueue(current.getId(),
                Arrays.asList(current, new PlayQueueItem(playlistItems(context, "laylio-gold").get(0), null))));
    }

    /**
     * The synced items of the first playlist of the product or station.
     */
    static List<PlaylistItem> playlistItems(Context context, String parentId) {
        // This blocks until the observable gives its first map of synced playlists.
        Map<String, List<Playlist>> playlists = new PlaylistsObservable(context.getString(R.string.contentprovider_authority))
                .create(context.getContentResolver()).toBlocking().first();
        // parentId must be a key of the map with at least one playlist. An absent key makes get
        // return null and this line throws.
        return playlists.get(parentId).get(0).getItems();
    }

    static void useNetwork(Context context, int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The given ConnectivityManager.TYPE_* value becomes the active network, connected and
        // available. Code reading getActiveNetworkInfo sees that type.
        Shadows.shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The system's part of each download that has not ended: fetches its URI into its
     * destination, marks it successful and broadcasts its completion.
     */
    static void completeDownloads(Context context) throws Exception {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Ids are gathered and the cursor closed before any status changes, so the changes never
        // alter the rows this cursor walks.
        List<Long> ids = new ArrayList<>();
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            // Every status but successful is taken, so a download finished by an earlier call is
            // skipped.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        cursor.close();
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(Shadows.shadowOf(downloadManager).getRequest(id));
            File destination = new File(request.getDestination().getPath());
            // The parent folder is created here because Files.copy does not create missing
            // folders.
            destination.getParentFile().mkdirs();
            // The URI is fetched for real, so its server must answer, or openStream throws and the
            // call fails.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                // REPLACE_EXISTING overwrites a file left at the destination instead of failing on
                // it.
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The status is set before the broadcast, so receivers that query the download on
            // completion find it successful.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /**
     * The URIs of the requests DownloadManager holds.
     */
    static List<String> downloadUris(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> uris = new ArrayList<>();
        // The query has no filter, so completed and pending requests are both listed.
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            uris.add(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
        cursor.close();
        return uris;
    }

    /**
     * Clicks the button and waits for the support library popup menu it opens, once the screen's
     * data is there; returns the menu's shown items.
     */
    static List<MenuItem> openSupportPopupMenu(View button) {
        // This is null when no popup window has been shown yet. The wait below compares instances,
        // so any new window ends it.
        final PopupWindow before = latestPopupWindow();
        button.performClick();
        AppHost.waitUntil("the popup menu", () -> latestPopupWindow() != before);
        // The support popup nests its ListView inside its content view, so it is searched for.
        ListView list = findListView(latestPopupWindow().getContentView());
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((MenuItem) list.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * Clicks the item of the support library popup menu shown last.
     */
    static void clickSupportPopupMenuItem(int itemId) {
        ListView list = findListView(latestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // This goes through the list's item-click path with the adapter's own id, as a tap
                // on the row would. No row view is needed.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test, naming the id, rather than clicking nothing.
        throw new AssertionError("the popup menu does not show item " + itemId);
    }

    /**
     * Clicks the button and waits for the framework popup menu it opens.
     */
    static void openPopupMenu(View button) {
        final PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        button.performClick();
        // Only a menu instance different from the one before the click ends the wait.
        AppHost.waitUntil("the popup menu", () -> ShadowPopupMenu.getLatestPopupMenu() != before);
    }

    /**
     * Clicks the item of the framework popup menu shown last.
     */
    static void clickPopupMenuItem(int itemId) {
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item found by id. An id not in the menu passes
        // null to it.
        Shadows.shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(itemId));
    }

    private static PopupWindow latestPopupWindow() {
        // This is the last popup window the application shadow recorded, or null if there is none.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Depth-first search that returns the first ListView found. It returns null when the tree
     * holds none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findListView(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
