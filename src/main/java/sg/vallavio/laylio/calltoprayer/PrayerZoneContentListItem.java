/*
 * Adapts one prayer zone to the shared content list. It holds the zone, the key it came with, and
 * whether it is the current choice. When a row is bound, it fills a CallToPrayerZoneItemViewHolder
 * with the zone's name and description and shades the row if this zone is selected.
 */
package sg.vallavio.laylio.calltoprayer;

import android.content.Context;

import sg.vallavio.config.calltoprayer.PrayerZone;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.contentlist.ContentListItemType;
import sg.vallavio.laylio.contentlist.ContentListItemViewHolder;

/**
 * Prayer Zone Content List Item
 */

public class PrayerZoneContentListItem implements ContentListItemType
{
    /**
     * Only getZoneKey reads this key; binding never uses it.
     */
    private String  zoneKey;
    private PrayerZone zone;
    private boolean currentSelected;

    public PrayerZoneContentListItem(String zoneKey, PrayerZone zone){
        this(zoneKey, zone, false);
    }

    public PrayerZoneContentListItem(String zoneKey, PrayerZone zone, boolean currentSelected)
    {
        this.zoneKey = zoneKey;
        this.zone = zone;
        this.currentSelected = currentSelected;
    }

    @Override
    public int getItemType()
    {
        // Fixed type code 2. handleViewHolder fills a row only when it gets a
        // CallToPrayerZoneItemViewHolder, so any other holder is left untouched.
        return 2;
    }

    @Override
    public void handleViewHolder(Context context, ContentListItemViewHolder viewHolder)
    {
        if (viewHolder instanceof CallToPrayerZoneItemViewHolder) {

            CallToPrayerZoneItemViewHolder c2pViewHolder = (CallToPrayerZoneItemViewHolder) viewHolder;

            c2pViewHolder.getZoneDisplayNameText().setText(zone.getDisplayName());
            c2pViewHolder.getZoneDesciptionText().setText(zone.getDescription());

            // Both branches set a colour, so a holder that earlier showed the selected zone loses
            // its shade when it is bound to an unselected one.
            if(currentSelected){

                c2pViewHolder.getItemTextLayoutView().setBackgroundColor(context.getResources().getColor(R.color.BlackTransluscent));

            }else {

                c2pViewHolder.getItemTextLayoutView().setBackgroundColor(context.getResources().getColor(R.color.Transparent));
            }


        }
    }

    public PrayerZone getZone() {
        return zone;
    }

    public String getZoneKey() {
        return zoneKey;
    }

    /**
     * This reads through to zone on every call, so a null zone throws NullPointerException here,
     * as it does during binding.
     */
    public String getZoneName() {
        return zone.getDisplayName();
    }

    public String getZoneDescription() {
        return zone.getDescription();
    }
}
