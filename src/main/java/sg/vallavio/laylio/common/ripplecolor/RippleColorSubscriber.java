/*
 * Receives station lists, finds the station whose id matches the id fixed at construction, and
 * hands that station's primary colour to the subclass as a packed int. Color.rgb always produces
 * an opaque colour. If no station matches, setRippleColor is not called for that emission.
 */
package sg.vallavio.laylio.common.ripplecolor;

import android.graphics.Color;

import java.util.List;

import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public abstract class RippleColorSubscriber extends CrashlyticsLoggingSubscriber<List<Station>> {
    private String stationId;

    public RippleColorSubscriber (String stationId) {
        this.stationId = stationId;
    }

    @Override
    public void onNext(List<Station> stationList) {
        for (Station station : stationList) {
            // Stops at the first match, so a later station with a duplicate id is ignored.
            if(station.getId().equals(stationId)) {
                Colour primary = station.getColours().getPrimary();
                setRippleColor(Color.rgb(primary.getR(), primary.getG(), primary.getB()));
                break;
            }
        }
    }

    abstract void setRippleColor(int rgb);
}
