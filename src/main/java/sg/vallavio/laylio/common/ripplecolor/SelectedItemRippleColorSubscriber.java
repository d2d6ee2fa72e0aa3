/*
 * Works like RippleColorSubscriber, except that the station id arrives with each emission as the
 * selected item. The matched station can therefore change over time. Each pair of selected item
 * and station list resolves to that station's opaque primary colour, or to nothing if no station
 * matches.
 */
package sg.vallavio.laylio.common.ripplecolor;

import android.graphics.Color;

import java.util.List;

import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public abstract class SelectedItemRippleColorSubscriber extends CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>> {
    @Override
    public void onNext(Tuple2<SelectedItem, List<Station>> selectedItemListTuple2) {
        for (Station station : selectedItemListTuple2.getB()) {
            // Compares each station with the selected station id from this same emission; the
            // first match wins.
            if(station.getId().equals(selectedItemListTuple2.getA().getSelectedStationId())) {
                Colour primary = station.getColours().getPrimary();
                setRippleColor(Color.rgb(primary.getR(), primary.getG(), primary.getB()));
                break;
            }
        }
    }

    abstract void setRippleColor(int rgb);
}
