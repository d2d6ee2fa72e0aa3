/*
 * Fills in the list observable base for playout history with its three loader ids, the playout
 * history URI and its marshaller, which the base's count query uses to decode each row's json
 * column.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class PlayoutHistoryObservable extends ListContentProviderObservable<PlayoutHistoryItem> {
    private final String authority;

    public PlayoutHistoryObservable(String authority) {
        super(LoaderIds.ALL_PLAYOUT_HISTORY, LoaderIds.PLAYOUT_BY_PARENT_ID, LoaderIds.PLAYOUT_HISTORY_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getPlayoutHistoryUri(authority);
    }

    @Override
    public JsonMarshaller<List<PlayoutHistoryItem>> getMarshaller() {
        // The count query calls this once per cursor row, so each row gets its own marshaller; a
        // row with id "a" whose JSON decodes to three entries yields a count of 3 under "a".
        return new PlayoutHistoryMarshaller();
    }
}
