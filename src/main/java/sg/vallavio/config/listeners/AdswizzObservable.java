package sg.vallavio.config.listeners;

import android.net.Uri;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for the ad zones, one row per station or playlist id.
 */
public class AdswizzObservable extends ContentProviderObservable<AdswizzZones> {
    private final String authority;

    /**
     * @param authority The authority to build the ad zones' URI.
     */
    public AdswizzObservable(String authority) {
        // Only the all-rows and by-parent loaders exist here; both ids must differ from every
        // other loader on the same LoaderManager.
        super(LoaderIds.ALL_ADSWIZZ, LoaderIds.ADSWIZZ_BY_PARENT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getAdswizzZonesUri(authority);
    }

    @Override
    public JsonMarshaller<AdswizzZones> getMarshaller() {
        // Each row's JSON is parsed into one AdswizzZones for that row's id.
        return new AdswizzZonesJsonMarshaller();
    }
}
