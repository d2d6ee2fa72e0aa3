package sg.vallavio.laylio;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Registered by the screens that list downloads, for DownloadManager.ACTION_DOWNLOAD_COMPLETE.
 * The download's state stays in DownloadManager, where DownloadManagerOps reads it; this receiver
 * only tells the screens that a download ended, so they read the states again.
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

    /**
     * A PublishSubject keeps nothing, so a download that ends before a screen subscribes is never
     * delivered to it.
     */
    private PublishSubject<String> downloadCompleteUriSubject = PublishSubject.create();

    /**
     * Emits the local URI of each download that ends, or null when it failed or was removed.
     */
    public Observable<String> getDownloadCompleteUriObservable() {
        return downloadCompleteUriSubject;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        String localUri = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // Only a successful download yields a local URI; any other status, or no row for the
            // id, leaves it null.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            cursor.close();
        }

        // Emits on the thread that onReceive runs on.
        downloadCompleteUriSubject.onNext(localUri);
    }
}
