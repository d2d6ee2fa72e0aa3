package sg.vallavio.config.sync;

/**
 * Work done by ConfigSyncAdapter on each background sync.
 */
public abstract interface ConfigSyncer {
    
    public abstract void sync();
    
}
