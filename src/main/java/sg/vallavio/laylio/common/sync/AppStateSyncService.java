/*
 * Background service that records the sync account and content provider authority it was started
 * with, and tears down that sync setup when the app's task is removed. onStartCommand must receive
 * the extras before onTaskRemoved for cleanup to happen, because both fields start out null.
 * Binding is not supported.
 */
package sg.vallavio.laylio.common.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

/*
Intent extras read by this service:
    - account name
    - account type
    - authority (the content provider authority used)
    - whether to keep syncing after the task is removed
*/

public class AppStateSyncService extends Service {

    /**
     * These are the extra keys the starter fills in; the strings only need to match between the
     * sender and this service.
     */
    public static final String SYNC_AUTHORITY = "sync.authority.contentproviders";
    public static final String SYNC_ACCOUNT_NAME = "sync.account.name";
    public static final String SYNC_ACCOUNT_TYPE = "sync.account.type";
    public static final String SYNC_MAINTAIN_PROC = "sync.maintain.process";

    private Account syncAccount;
    private String authority;
    /**
     * Defaults to false, so without the extra the sync is cleaned up when the task goes away.
     */
    private boolean bMaintainSyncProcess = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getExtras() != null) {

            // Each start with extras overwrites the authority, even with null if that extra is
            // absent.
            this.authority = intent.getStringExtra(SYNC_AUTHORITY);
            String accountName = intent.getStringExtra(SYNC_ACCOUNT_NAME);
            String accountType = intent.getStringExtra(SYNC_ACCOUNT_TYPE);
            this.bMaintainSyncProcess = intent.getBooleanExtra(SYNC_MAINTAIN_PROC, false);

            // An Account is built only when both name and type are present; otherwise any account
            // from an earlier start is kept.
            if (accountName != null && accountType != null) {
                this.syncAccount = new Account(accountName, accountType);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        /*
        if bMaintainSyncProcess is false, then proceed to clean up
         */
        if (!bMaintainSyncProcess && this.syncAccount != null &&
                this.authority != null) {
            // Turns off automatic sync, marks the account as not syncable, cancels any pending or
            // running sync, removes the periodic sync registered with empty extras, and then stops
            // the service.
            ContentResolver.setSyncAutomatically(syncAccount, authority, false);
            ContentResolver.setIsSyncable(syncAccount, authority, 0);
            ContentResolver.cancelSync(syncAccount, authority);
            ContentResolver.removePeriodicSync(syncAccount, authority, Bundle.EMPTY);
            stopSelf();
        }
    }
}
