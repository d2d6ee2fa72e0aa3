/*
 * Supplies the feeds table's URI, built from the authority, and a FeedsJsonMarshaller for each
 * row's list of feeds, so the inherited loaders can emit feeds by parent, by id or as counts.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.news.Feed;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for feeds.
 */
public class FeedsObservable extends IdentifiableObservableFactory<Feed> {
    private final String authority;

    /**
     * @param authority The authority to build the feeds' URI.
     */
    public FeedsObservable(String authority) {
        // A loader id shared with another loader would make restartLoader replace that loader.
        super(LoaderIds.ALL_FEEDS, LoaderIds.FEEDS_BY_PARENT_ID, LoaderIds.ALL_FEEDS_IDS,
            LoaderIds.FEED_BY_ID, LoaderIds.FEEDS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getFeedsUri(authority);
    }

    @Override
    public JsonMarshaller<List<Feed>> getMarshaller() {
        // Returns a new instance per call rather than a shared one.
        return new FeedsJsonMarshaller();
    }
}
