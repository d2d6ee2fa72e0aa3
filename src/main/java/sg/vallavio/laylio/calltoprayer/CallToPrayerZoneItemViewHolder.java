package sg.vallavio.laylio.calltoprayer;

import android.view.View;
import android.widget.TextView;

import sg.vallavio.laylio.contentlist.ContentListItemViewHolder;

/**
 * Holds the prayer zone row's views, looked up once by the adapter when the holder is created.
 */
public class CallToPrayerZoneItemViewHolder extends ContentListItemViewHolder {

    private View itemTextLayoutView;
    private TextView zoneDisplayNameText;
    private TextView zoneDesciptionText;

    /**
     * The views come in already found, so binding a recycled row does no lookups of its own.
     */
    public CallToPrayerZoneItemViewHolder(View itemView, View itemTextLayoutView,
                                          TextView zoneDisplayNameText, TextView zoneDesciptionText) {
        super(itemView);
        this.itemTextLayoutView = itemTextLayoutView;
        this.zoneDisplayNameText = zoneDisplayNameText;
        this.zoneDesciptionText = zoneDesciptionText;
    }

    /**
     * The layout behind the texts, whose background marks the selected zone.
     */
    public View getItemTextLayoutView() {
        return itemTextLayoutView;
    }

    public TextView getZoneDisplayNameText() {
        return zoneDisplayNameText;
    }

    public TextView getZoneDesciptionText() {
        return zoneDesciptionText;
    }
}
