/*
 * Config sync adapter that always uses a SyncAdapterCrashlyticsLogger built from the given context
 * as its exception logger and passes its other arguments unchanged to ConfigSyncAdapter.
 */
package sg.vallavio.laylio.sync;

import android.content.Context;

import sg.vallavio.config.sync.ConfigSyncAdapter;
import sg.vallavio.config.sync.ConfigSyncer;
import sg.vallavio.laylio.common.sync.SyncAdapterCrashlyticsLogger;

public class Laylio1ConfigSyncAdapter extends ConfigSyncAdapter {

    public Laylio1ConfigSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs, ConfigSyncer syncer) {
        super(context, autoInitialize, allowParallelSyncs, new SyncAdapterCrashlyticsLogger(context), syncer);
    }
}
