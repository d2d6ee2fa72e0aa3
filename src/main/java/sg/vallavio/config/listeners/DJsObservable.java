/*
 * Binds the inherited list loaders to the DJs table: the authority picks the provider URI, and
 * each row holds a JSON list of DJs read by DJsJsonMarshaller.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for DJs.
 */
public class DJsObservable extends IdentifiableObservableFactory<DJ> {
    private final String authority;

    /**
     * @param authority The authority to build the DJs' URI.
     */
    public DJsObservable(String authority) {
        // Five distinct loader ids: all rows, one parent's row, all item ids, one DJ by id, and
        // the count.
        super(LoaderIds.ALL_DJS, LoaderIds.DJS_BY_PARENT_ID, LoaderIds.ALL_DJS_IDS,
            LoaderIds.DJ_BY_ID, LoaderIds.DJS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getDJsUri(authority);
    }

    @Override
    public JsonMarshaller<List<DJ>> getMarshaller() {
        // A new marshaller is built on each call.
        return new DJsJsonMarshaller();
    }
}
