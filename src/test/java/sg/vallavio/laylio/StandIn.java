package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import radioactiveapi.RadioactiveApiStandIn;
import sg.vallavio.laylio.common.sync.ManualSyncService;

/**
 * Test support: the stand-in of the station's API on the port that the resources name, and the
 * login screen's manual sync of its content into the content provider.
 */
public final class StandIn {
    private static RadioactiveApiStandIn server;

    private StandIn() {
    }

    /**
     * Starts the stand-in once for all tests of the run; one started by hand is used as it is.
     */
    public static synchronized void start() {
        if (server == null) {
            try {
                // The port and data folder must match the endpoints that the resources name.
                server = RadioactiveApiStandIn.start(8099, new File("stubs/radioactiveapi/data"));
            } catch (BindException alreadyRunning) {
                return;
            } catch (IOException e) {
                // Any other failure to start fails the test that asked for the server.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Closes the stand-in and its open connections, as when the network goes down, until the next
     * start.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            // Cleared so that the next start() starts a fresh server.
            server = null;
        }
    }

    /**
     * Runs ManualSyncService's manual_sync with the extras that the login screen gives it, and
     * waits until the synced epoch is stored, which happens after all content is stored.
     */
    public static void sync(Context context) {
        // The endpoints must answer before the sync asks them.
        start();
        Intent intent = new Intent(context, ManualSyncService.class);
        intent.setAction("manual_sync");
        intent.putExtra("radioactive_endpoint", context.getString(R.string.radioactive_api_base_url));
        intent.putExtra("adswizz_endpoint", context.getString(R.string.radioactive_adswizz_api_base_url));
        intent.putExtra("songs_endpoint", context.getString(R.string.radioactive_songs_api_base_url));
        intent.putExtra("product_id", context.getString(R.string.product_id));
        intent.putExtra("authority", context.getString(R.string.contentprovider_authority));
        intent.putExtra("org_id", context.getString(R.string.org_id));
        intent.putExtra("url_domain_mappings", context.getResources().getStringArray(R.array.domain_mapping));
        // handleIntent runs the service's work on this thread. The stored epoch may still come
        // later, hence the wait.
        Robolectric.buildIntentService(ManualSyncService.class, intent).handleIntent();
        AppHost.waitUntil("the sync to end",
                () -> PreferenceManager.getDefaultSharedPreferences(context).getLong("last_modified_epoch_millis", -1) >= 0);
        // Runs what the sync posted to the main thread before the test goes on.
        ShadowLooper.idleMainLooper();
    }
}
