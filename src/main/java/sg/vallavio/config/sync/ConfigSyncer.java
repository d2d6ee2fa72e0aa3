/*
 * Single operation the sync adapter calls to run one configuration sync.
 */
package sg.vallavio.config.sync;

public interface ConfigSyncer {
    
    void sync();
    
}
