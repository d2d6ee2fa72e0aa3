/*
 * Configures the identifiable observable base for programmes with the programme loader ids, the
 * programmes URI under the stored authority, and a marshaller that reads stored JSON as a list of
 * programmes.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for programmes.
 */
public class ProgrammesObservable extends IdentifiableObservableFactory<Programme> {
    private String authority;

    public ProgrammesObservable(String authority) {
        // PROGRAMMES_COUNT_ID, which is 53, goes last as the count id.
        super(LoaderIds.ALL_PROGRAMMES, LoaderIds.PROGRAMMES_BY_PARENT_ID,
            LoaderIds.ALL_PROGRAMMES_IDS, LoaderIds.PROGRAMME_BY_ID, LoaderIds.PROGRAMMES_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getProgrammesUri(authority);
    }

    @Override
    public JsonMarshaller<List<Programme>> getMarshaller() {
        return new ProgrammeJsonMarshaller();
    }
}
