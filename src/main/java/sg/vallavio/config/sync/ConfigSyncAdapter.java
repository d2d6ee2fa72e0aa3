/*
 * Base sync adapter that hands the work to the ConfigSyncer it was given whenever the Android sync
 * framework runs a sync; the account, extras, authority, provider and syncResult are ignored. Any
 * Throwable from the syncer is caught and sent to both the Android log and the ExceptionLogger, so
 * it never escapes onPerformSync.
 */
package sg.vallavio.config.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import sg.vallavio.ExceptionLogger;

public abstract class ConfigSyncAdapter extends AbstractThreadedSyncAdapter {

    private final ExceptionLogger logger;
    private ConfigSyncer syncer;
    
    /**
     * The three-argument super constructor needs API level 11, hence the lint suppression.
     */
    @SuppressLint("NewApi") public ConfigSyncAdapter(Context context, boolean autoInitialize,
            boolean allowParallelSyncs, ExceptionLogger logger, ConfigSyncer syncer) {
        super(context, autoInitialize, allowParallelSyncs);
        this.logger = logger;
        Log.i("XXX", "init config sync adapter");
        this.syncer = syncer;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
            String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        try {
            Log.i("XXX", "sync");
            syncer.sync();
        } catch (Throwable e) {
            Log.e("XXX", "onPerformSync throw error : "+ e);
            logger.log(e);
        }
    }

    // Only HONEYCOMB and higher have onSyncCanceled(Thread)
    @Override
    public void onSyncCanceled(Thread thread) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.onSyncCanceled(thread);
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
    }

}
