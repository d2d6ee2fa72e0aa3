/*
 * Binds stations to the identifiable observable base: the constructor passes the five station
 * loader ids, and the overrides return the stations URI for the stored authority and a marshaller
 * that decodes stored JSON into a station list.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for stations.
 */
public class StationsObservable extends IdentifiableObservableFactory<Station> {
    private final String authority;

    /**
     * @param authority The authority to build the stations' URI.
     */
    public StationsObservable(String authority) {
        super(LoaderIds.ALL_STATIONS, LoaderIds.STATIONS_BY_PARENT_ID, LoaderIds.ALL_STATIONS_IDS,
            LoaderIds.STATION_BY_ID, LoaderIds.STATIONS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getStationsUri(authority);
    }

    @Override
    public JsonMarshaller<List<Station>> getMarshaller() {
        // A new marshaller is created on every call.
        return new StationJsonMarshaller();
    }
}
