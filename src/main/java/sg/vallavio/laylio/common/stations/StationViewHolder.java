/*
 * Looks up a station row's logo, name and description views by id and keeps them. Any id not found
 * in the item view leaves its field null, and StationListAdapter checks for null before binding.
 */
package sg.vallavio.laylio.common.stations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class StationViewHolder extends RecyclerView.ViewHolder {
    private ImageView stationLogo;
    private TextView stationName;
    private TextView stationDescription;

    /**
     * The two-argument constructor finds the logo. Name and description are only looked up here,
     * so a holder built with the two-argument constructor alone keeps both null.
     */
    public StationViewHolder(View itemView, int stationNameViewId, int stationDescriptionViewId, int stationLogoViewId) {
        this(itemView, stationLogoViewId);
        stationName = itemView.findViewById(stationNameViewId) != null ? (TextView) itemView.findViewById(stationNameViewId) : null;
        stationDescription = itemView.findViewById(stationDescriptionViewId) != null ? (TextView) itemView.findViewById(stationDescriptionViewId) : null;
    }

    public StationViewHolder(View itemView, int stationLogoViewId) {
        super(itemView);
        stationLogo = itemView.findViewById(stationLogoViewId) != null ? (ImageView) itemView.findViewById(stationLogoViewId) : null;
    }

    public TextView getStationName() {
        return stationName;
    }

    public TextView getStationDescription() {
        return stationDescription;
    }

    public ImageView getStationLogo() {
        return stationLogo;
    }
}
