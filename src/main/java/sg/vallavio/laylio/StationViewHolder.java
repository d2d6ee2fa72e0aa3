/*
 * Holds a station row's name, description and logo views. Each field is null when the inflated
 * layout has no view with that id, so one holder works for layouts that have only some of these
 * views, and callers must check the getters for null.
 */
package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class StationViewHolder extends RecyclerView.ViewHolder {

    private TextView stationDescription;
    private TextView stationName;
    private ImageView stationLogo;

    public StationViewHolder(final View itemView) {
        super(itemView);
        stationName = itemView.findViewById(R.id.lbl_station_name) != null? (TextView) itemView.findViewById(R.id.lbl_station_name) : null;
        stationDescription = itemView.findViewById(R.id.lbl_station_description) != null ? (TextView) itemView.findViewById(R.id.lbl_station_description) : null;
        stationLogo = itemView.findViewById(R.id.img_station_logo) != null ? (ImageView) itemView.findViewById(R.id.img_station_logo) : null;
    }

    public TextView getStationName(){
        return this.stationName;
    }

    public TextView getStationDescription(){
        return this.stationDescription;
    }

    public ImageView getStationLogo(){
        return stationLogo;
    }
}
