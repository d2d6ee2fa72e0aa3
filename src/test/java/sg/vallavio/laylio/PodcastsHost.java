package sg.vallavio.laylio;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Test support for the podcast screens: the listener's profile and play queue, the network type,
 * the system's part of DownloadManager downloads, popup menus and bounded waits.
 */
final class PodcastsHost {
    private PodcastsHost() {
    }

    /**
     * Stores the default profile that the login screen stores, keyed by the advertising id, and
     * returns that id, which also keys the play queue.
     */
    static String storeDefaultProfile(Context context) throws Exception {
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getUserProfileUri(context.getString(R.string.contentprovider_authority)),
                new UserProfileJsonMarshaller()).store(context.getString(R.string.product_id), new UserProfile(adId));
        return adId;
    }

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
        if (queue != null) {
            for (PlayQueueItem item : queue.getQueueItems()) {
                boolean current = item.getId().equals(queue.getCurrentPlayingItemId());
                titles.add((current ? "*" : "") + item.getPlaylistItem().getTitle());
            }
        }
        return titles;
    }

    /**
     * The synced items of the first playlist of the product or station.
     */
    static List<PlaylistItem> playlistItems(Context context, String parentId) {
        Map<String, List<Playlist>> playlists = new PlaylistsObservable(context.getString(R.string.contentprovider_authority))
                .create(context.getContentResolver()).toBlocking().first();
        return playlists.get(parentId).get(0).getItems();
    }

    static void useNetwork(Context context, int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The system's part of each download that has not ended: fetches its URI into its
     * destination, marks it successful and broadcasts its completion.
     */
    static void completeDownloads(Context context) throws Exception {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<>();
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        cursor.close();
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(Shadows.shadowOf(downloadManager).getRequest(id));
            File destination = new File(request.getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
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
        final PopupWindow before = latestPopupWindow();
        button.performClick();
        await(() -> latestPopupWindow() != before);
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
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("the popup menu does not show item " + itemId);
    }

    /**
     * Clicks the button and waits for the framework popup menu it opens.
     */
    static void openPopupMenu(View button) {
        final PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        button.performClick();
        await(() -> ShadowPopupMenu.getLatestPopupMenu() != before);
    }

    /**
     * Clicks the item of the framework popup menu shown last.
     */
    static void clickPopupMenuItem(int itemId) {
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(itemId));
    }

    /**
     * Waits until the app starts an activity of the type and returns its intent; the activities
     * started before it, such as an ad's companion, are dropped.
     */
    static Intent awaitStartedActivity(final Class<?> type) {
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /**
     * Runs the main looper until the condition holds; loaders and downloads work on other
     * threads.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the condition did not come true");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static PopupWindow latestPopupWindow() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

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
