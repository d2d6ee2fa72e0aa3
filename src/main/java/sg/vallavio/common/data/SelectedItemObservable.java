/*
 * Ties the shared content-provider observable to selected items. The loader ids go to the base
 * class, the URI comes from the given authority, and JSON goes through SelectedItemJsonMarshaller.
 */
package sg.vallavio.common.data;

import android.net.Uri;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.listeners.ContentProviderObservable;
import sg.vallavio.config.listeners.LoaderIds;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class SelectedItemObservable extends ContentProviderObservable<SelectedItem> {
    private String authority;

    public SelectedItemObservable(String authority) {
        // The selected-item all-ids constant is passed in the slot the base class takes as selectAllId.
        super(LoaderIds.ALL_SELECTED_ITEM_IDS, LoaderIds.SELECTED_ITEM_BY_PARENT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getSelectedItemUri(authority);
    }

    @Override
    public JsonMarshaller<SelectedItem> getMarshaller() {
        // A new marshaller, with its own Gson, is built on every call.
        return new SelectedItemJsonMarshaller();
    }
}
