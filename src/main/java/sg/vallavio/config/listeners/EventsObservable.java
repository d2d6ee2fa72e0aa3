/*
 * Points the inherited list loaders at the events table of the given provider authority, parsing
 * each row's JSON list of events with EventJsonMarshaller.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.events.Event;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for events.
 */
public class EventsObservable extends IdentifiableObservableFactory<Event> {
    private final String authority;

    /**
     * @param authority The authority to build the events' URI.
     */
    public EventsObservable(String authority) {
        // The ids for all rows, one parent, all ids, one event and the count go to the base class;
        // each must differ from other loaders on the same LoaderManager.
        super(LoaderIds.ALL_EVENTS, LoaderIds.EVENTS_BY_PARENT_ID, LoaderIds.ALL_EVENTS_IDS,
            LoaderIds.EVENT_BY_ID, LoaderIds.EVENTS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getEventsUri(authority);
    }

    @Override
    public JsonMarshaller<List<Event>> getMarshaller() {
        // Builds a fresh marshaller every time it is asked.
        return new EventJsonMarshaller();
    }
}
