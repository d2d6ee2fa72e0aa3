/*
 * Handles background sync requests delivered as intents: it reads every endpoint, identifier and
 * domain-mapping extra first, then branches on the action. For "manual_sync" it builds a
 * LaylioSyncer and calls sync, up to three attempts with a half-second pause before each. For
 * "update_playout_history" it builds one and syncs playout history for a single station key, once.
 * Any other action does nothing, and failures are logged to Crashlytics rather than thrown.
 */
package sg.vallavio.laylio.common.sync;

import android.app.IntentService;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import java.net.URL;

import sg.vallavio.DomainMapper;
import sg.vallavio.utils.StringArrayMapperUtils;

/**
 * An {@link IntentService} subclass that can sync manually via 'manual_sync' intent action.
 */

public class ManualSyncService extends IntentService {
    public ManualSyncService() {
        // IntentService names its worker thread with this string and handles intents one at a time
        // on it, so the sleep below never blocks the UI thread.
        super("Manual Sync Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String radioactiveEndpoint = intent.getStringExtra("radioactive_endpoint");
        String adswizzEndpoint = intent.getStringExtra("adswizz_endpoint");
        String songsEndpoint = intent.getStringExtra("songs_endpoint");
        String productId = intent.getStringExtra("product_id");
        String authority = intent.getStringExtra("authority");
        String orgId = intent.getStringExtra("org_id");
        String[] urlDomainMappings = intent.getStringArrayExtra("url_domain_mappings");

        if (intent.getAction().equals("manual_sync")) {
            // Each caught failure takes one attempt, so three failures in a row end the loop with
            // nothing synced, while success on the second attempt stops it after two.
            int retries = 3;
            boolean success = false;
            while (retries > 0 && !success) {
                try {
                    // short delay before each sync attempt
                    Thread.sleep(500);

                    LaylioSyncer syncer = createLaylioSyncer(radioactiveEndpoint, adswizzEndpoint, songsEndpoint, authority, productId, orgId, urlDomainMappings);
                    syncer.sync();
                    success = true;
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                    retries--;
                }
            }
        } else if (intent.getAction().equals("update_playout_history")) {
            // Runs once with no retry; the station key comes from its own extra, which only this
            // path reads.
            try {
                LaylioSyncer syncer = createLaylioSyncer(radioactiveEndpoint, adswizzEndpoint, songsEndpoint, authority, productId, orgId, urlDomainMappings);
                syncer.syncPlayoutHistory(intent.getStringExtra("selected_station_key_for_content"));
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Picks the constructor by the domain mappings: a non-null, non-empty array adds a
     * DomainMapper, otherwise the shorter constructor is used. Any exception, such as a malformed
     * endpoint URL, is logged and null is returned.
     */
    private LaylioSyncer createLaylioSyncer(final String radioactiveEndpoint, final String adswizzEndpoint, final String songsEndpoint, final String authority, final String productId, final String orgId, final String[] urlDomainMappings) {
        LaylioSyncer syncer = null;
        try {
            if (urlDomainMappings != null && urlDomainMappings.length > 0) {
                syncer = new LaylioSyncer(getApplicationContext(), new URL(radioactiveEndpoint), new URL(adswizzEndpoint), new URL(songsEndpoint), authority, productId, orgId, createDomainMapper(urlDomainMappings));
            } else {
                syncer = new LaylioSyncer(getApplicationContext(), new URL(radioactiveEndpoint), new URL(adswizzEndpoint), new URL(songsEndpoint), authority, productId, orgId);
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
        return syncer;
    }

    /**
     * Turns the flat string array into a map, then into URI values, and wraps the result for
     * LaylioSyncer.
     */
    private DomainMapper createDomainMapper(String[] domainMappings) {
        StringArrayMapperUtils mapperUtils = new StringArrayMapperUtils();
        return new DomainMapper(mapperUtils.convertStringMapToUris(mapperUtils.convertToHashMap(domainMappings)));
    }
}
