/*
 * Configures the identifiable observable base for prayer infos with loader ids 62 to 66, the
 * prayer infos URI under the given authority, and the prayer info marshaller.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class PrayerInfosObservable extends IdentifiableObservableFactory<PrayerInfo> {
    private String authority;

    /**
     * @param authority the provider authority
     */
    public PrayerInfosObservable(String authority) {
        // The ids go as all items, by parent, all ids, single by id, then count.
        super(LoaderIds.ALL_PRAYER_INFOS, LoaderIds.PRAYER_INFO_BY_PARENT_ID, LoaderIds.ALL_PRAYER_INFO_IDS,
            LoaderIds.PRAYER_INFO_BY_ID, LoaderIds.PRAYER_INFOS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getPrayerInfosUri(authority);
    }

    @Override
    public JsonMarshaller<List<PrayerInfo>> getMarshaller() {
        // Each call builds a new marshaller instance.
        return new PrayerInfoJsonMarshaller();
    }
}
