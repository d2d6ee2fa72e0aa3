/*
 * Pairs a station with the ad configuration that names the same station id, and checks that match
 * once at construction. Both fields are private and are never reassigned afterwards.
 */
package sg.vallavio.config;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.config.stations.Station;

public class StationWithAdswizz
{

    private Station station;
    private AdswizzConfiguration configuration;

    public StationWithAdswizz(Station station, AdswizzConfiguration configuration)
    {
        // The ids are compared by calling equals on the station's id, so that id must be non-null.
        if (station == null || configuration == null || !station.getId().equals(configuration.getParams().getStationId()))
        {
            throw new IllegalArgumentException("invalid stationwithadswizz params");
        }

        this.station = station;
        this.configuration = configuration;
    }

    public Station getStation()
    {
        return station;
    }

    public AdswizzConfiguration getConfiguration()
    {
        return configuration;
    }
}
