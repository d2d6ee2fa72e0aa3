package sg.vallavio.common.data;

import android.net.Uri;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.listeners.ContentProviderObservable;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class SelectedItemObservable extends ContentProviderObservable<SelectedItem> {
    private String authority;

    public SelectedItemObservable(String authority) {
        // The values 60 and 61 are passed straight to ContentProviderObservable.
        super(60, 61);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getSelectedItemUri(authority);
    }

    @Override
    public JsonMarshaller<SelectedItem> getMarshaller() {
        // Creates a new marshaller on each call.
        return new SelectedItemJsonMarshaller();
    }
}
