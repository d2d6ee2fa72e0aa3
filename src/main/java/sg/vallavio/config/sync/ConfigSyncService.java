package sg.vallavio.config.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * Hook into the android sync service so we get background updates
 */
public abstract class ConfigSyncService extends Service {

    /**
     * Static so the single adapter outlives any one service instance; onBind relies on onCreate
     * having set it.
     */
    private static ConfigSyncAdapter sSyncAdapter = null;

    @Override
    public synchronized void onCreate() {
        // Each onCreate replaces the shared adapter with whatever the subclass returns.
        sSyncAdapter = getsSyncAdapter();
    }

    @Override
    public synchronized IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
    
    public abstract ConfigSyncAdapter getsSyncAdapter();

}
