/*
 * Builds the sync adapter for the config sync service from string resources: three API base URLs,
 * product id, content provider authority, org id and an optional domain-mapping array. When the
 * array is non-empty it becomes a DomainMapper of Uri pairs that is handed to the LaylioSyncer;
 * otherwise the syncer is built without one. A malformed URL is reported through the exception
 * logger and no adapter is returned.
 */
package sg.vallavio.laylio.sync;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import sg.vallavio.DomainMapper;
import sg.vallavio.ExceptionLogger;
import sg.vallavio.config.sync.ConfigSyncAdapter;
import sg.vallavio.config.sync.ConfigSyncService;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.sync.LaylioSyncer;
import sg.vallavio.laylio.common.sync.SyncAdapterCrashlyticsLogger;
import sg.vallavio.utils.StringArrayMapperUtils;

/**
 * Wrapping of Android Service that can be instantiated to run a SyncAdapter
 */
public class Laylio1SyncService extends ConfigSyncService {

    @Override
    public ConfigSyncAdapter getsSyncAdapter(){

        // Created before the try block so that the MalformedURLException handler can report
        // through it.
        final ExceptionLogger exceptionLogger = new SyncAdapterCrashlyticsLogger(getApplicationContext());

        final String radioactiveApiEndpoint = getApplicationContext().getResources().getString(R.string.radioactive_api_base_url);
        final String adswizzEndpoint = getApplicationContext().getResources().getString(R.string.radioactive_adswizz_api_base_url);
        final String songsApiEndpoint = getApplicationContext().getResources().getString(R.string.radioactive_songs_api_base_url);

        final String productId = getApplicationContext().getResources().getString(R.string.product_id);
        final String providerAuthority = getApplicationContext().getResources().getString(R.string.contentprovider_authority);
        final String orgId = getApplicationContext().getResources().getString(R.string.org_id);

        // An empty array in resources selects the LaylioSyncer constructor that takes no
        // DomainMapper.
        final String[] domainMapping = getApplicationContext().getResources().getStringArray(R.array.domain_mapping);

        LaylioSyncer syncer = null;
        try {
            if (domainMapping.length > 0) {

                DomainMapper mapper = createDomainMapper(domainMapping);

                // Each new URL call throws MalformedURLException if its resource string is not a
                // valid URL, and that skips adapter creation entirely.
                syncer = new LaylioSyncer(
                        getApplicationContext(),
                        new URL(radioactiveApiEndpoint),
                        new URL(adswizzEndpoint),
                        new URL(songsApiEndpoint),
                        providerAuthority,
                        productId,
                        orgId,
                        mapper);
            }
            else {
                syncer = new LaylioSyncer(
                        getApplicationContext(),
                        new URL(radioactiveApiEndpoint),
                        new URL(adswizzEndpoint),
                        new URL(songsApiEndpoint),
                        providerAuthority,
                        productId,
                        orgId);
            }

            // Both flags are true: autoInitialize and allowParallelSyncs, going by the
            // constructor's parameter names.
            return new Laylio1ConfigSyncAdapter(getApplicationContext(), true, true, syncer);


        } catch (MalformedURLException e) {
            exceptionLogger.log(e);
        }

        // Reached only after a malformed URL, so callers of getsSyncAdapter must cope with null.
        return null;
    }

    private DomainMapper createDomainMapper(final String[] domainMapping) {

        final StringArrayMapperUtils arrayMapperUtils = new StringArrayMapperUtils();

        // The flat string array is first paired into a string map, and then each key and value is
        // converted to a Uri.
        final Map<String, String> sourceMapping = arrayMapperUtils.convertToHashMap(domainMapping);
        final Map<Uri, Uri> uriMap = arrayMapperUtils.convertStringMapToUris(sourceMapping);

        return new DomainMapper(uriMap);
    }
}
