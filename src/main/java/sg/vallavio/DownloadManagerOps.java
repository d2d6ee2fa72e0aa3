/*
 * Wraps Android's DownloadManager to fetch playlist items as MP3 files and find them again later.
 * Each download gets the title "<package>-<uuid>.mp3", and the same string names the file in the
 * app's external podcasts directory. Every lookup scans all download entries and matches on that
 * title. A single removal publishes its count on removeSignalSubject. detectDownloadStart polls
 * and emits true on downloadStartSubject while any playlist item is active.
 */
package sg.vallavio;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

public class DownloadManagerOps {
    private static final String MP3_POSTFIX = ".mp3";
    private DownloadManager downloadManager;
    private DownloadManager.Query query;
    /**
     * Package name plus "-"; it begins every title this class creates, and removeAll matches on it
     * by containment.
     */
    private String packageNamePrefix;
    /**
     * Emits how many entries each removeDownloadedFile call removed.
     */
    private PublishSubject<Integer> removeSignalSubject;
    private Context context;
    private PublishSubject<Boolean> downloadStartSubject;

    public DownloadManagerOps(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);
        query = new DownloadManager.Query();
        removeSignalSubject = PublishSubject.create();
        downloadStartSubject = PublishSubject.create();
        packageNamePrefix = context.getPackageName() + "-";
    }

    public Observable<Integer> getRemoveSignalObs() {
        return removeSignalSubject;
    }

    public Observable<Boolean> getDownloadStartObs() {
        return downloadStartSubject;
    }

    /**
     * Queues the Uri over Wi-Fi or mobile data, but not while roaming, and returns the id
     * DownloadManager assigns. The title set here is the key that every lookup rebuilds and
     * compares, so both must keep the same format.
     */
    public long downloadPlaylistItem(Uri localUri, UUID playlistItemStringUUID) {
        DownloadManager.Request request = new DownloadManager.Request(localUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                DownloadManager.Request.NETWORK_WIFI);

        request.setAllowedOverRoaming(false);
        request.setTitle(packageNamePrefix + playlistItemStringUUID + MP3_POSTFIX);
        request.setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_PODCASTS,
                packageNamePrefix + playlistItemStringUUID + MP3_POSTFIX
        );
        return (downloadManager.enqueue(request));
    }

    /**
     * Returns the status of the first entry whose title matches, or NO_RECORD if none matches. A
     * matching entry with a status outside the five checked codes is skipped, and the scan
     * continues.
     */
    public DownloadStatus getDownloadStatusByUUID(UUID playListItemUUID) {
        // Reuses one Query with no filter, so every download entry is scanned. The cursor is
        // closed on every return.
        Cursor cursor = downloadManager.query( query );
        try {
            while ( cursor.moveToNext() ) {
                int statusCode = getColumnStatus(cursor);
                String filename = getColumnTitle(cursor);
                String fileNameQuery = packageNamePrefix + playListItemUUID + MP3_POSTFIX;
                if ( filename.equals(fileNameQuery) ) {
                    if ( isSuccessful(cursor) ) {
                        return DownloadStatus.SUCCESS;
                    } else if (statusCode == DownloadManager.STATUS_FAILED) {
                        return DownloadStatus.FAILED;
                    } else if (statusCode == DownloadManager.STATUS_PAUSED) {
                        return DownloadStatus.PAUSED;
                    } else if (statusCode == DownloadManager.STATUS_PENDING) {
                        return (DownloadStatus.PENDING);
                    } else if (statusCode == DownloadManager.STATUS_RUNNING) {
                        return DownloadStatus.RUNNING;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return DownloadStatus.NO_RECORD;
    }


    /**
     * Wraps in Success the local Uri of the first matching entry that finished successfully.
     * Matching entries that have not succeeded are skipped, and Failure is returned when no
     * successful match exists.
     */
    public Result<String> getLocalUriByUUID(UUID playListItemUUID) {
        Cursor cursor = downloadManager.query( query );
        try {
            while ( cursor.moveToNext() ) {
                String filename = getColumnTitle(cursor);
                String fileNameQuery = packageNamePrefix + playListItemUUID + MP3_POSTFIX;
                if ( filename.equals(fileNameQuery) ) {
                    if ( isSuccessful(cursor) ) {
                        String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        return (new Success<>(uriString));
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return (new Failure<>());
    }

    /**
     * If no title matches, the Long.MIN_VALUE sentinel goes to remove unchanged, and whatever
     * count that returns is published.
     */
    public void removeDownloadedFile(UUID uuid) {
        long downloadQueueId = getDownloadQueueIdByUUID(uuid);
        int numItemsMatched = downloadManager.remove(downloadQueueId);
        removeSignalSubject.onNext(numItemsMatched);
    }

    /**
     * Removes every entry whose title contains the prefix, whatever its status, and publishes
     * nothing.
     */
    public void removeAll() {
        Cursor cursor = downloadManager.query( query );
        try {
            while ( cursor.moveToNext() ) {
                final String filename = getColumnTitle(cursor);
                if (filename.contains(packageNamePrefix)) {
                    Long id = getColumnId(cursor);
                    downloadManager.remove(id);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Checks every second, on the main thread, until the returned Subscription is unsubscribed, so
     * true can be emitted once per tick. Each item's check scans all download entries.
     */
    public Subscription detectDownloadStart(final Playlist playlist) {
        return Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<Long>("") {
                    @Override
                    public void onNext(Long num) {
                       for (PlaylistItem item : playlist.getItems()) {
                           DownloadStatus status = getDownloadStatusByUUID(item.getUrlStringUUID());
                           if ( status == DownloadStatus.RUNNING ||
                                   status == DownloadStatus.PENDING ||
                                   status == DownloadStatus.PAUSED) {
                               // signal that a download has started
                               downloadStartSubject.onNext(true);
                               // Ends only this tick's check; later ticks still run.
                               return;
                           }
                       }
                    }
                });
    }

    /**
     * Returns the id of the first entry whose title matches, whatever its status, or
     * Long.MIN_VALUE.
     */
    private long getDownloadQueueIdByUUID(UUID playListItemUuid) {
        Cursor cursor = downloadManager.query( query );
        try {
            while ( cursor.moveToNext() ) {
                final String filename = getColumnTitle(cursor);
                final String fileNameQuery = packageNamePrefix + playListItemUuid + MP3_POSTFIX;
                if ( filename.equals(fileNameQuery) ) {
                    return ( getColumnId(cursor));
                }
            }
        } finally {
            cursor.close();
        }
        return (Long.MIN_VALUE);
    }

    private boolean isSuccessful(Cursor cursor) {
        return getColumnStatus(cursor) == DownloadManager.STATUS_SUCCESSFUL;
    }

    /**
     * Column indices are looked up by name on every read of the current row.
     */
    private int getColumnStatus(Cursor cursor) {
        return (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
    }

    private String getColumnTitle(Cursor cursor) {
        return (cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
    }

    private Long getColumnId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
    }
}
