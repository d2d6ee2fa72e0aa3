package sg.vallavio.adwizz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata items of one audio-on-demand file. Serializable, so it can be stored next to a
 * downloaded file.
 */
public class AODMetadata implements Serializable {

    private static final long serialVersionUID = -3520443815203860417L;

    private final ArrayList<AODMetadataItem> items;

    public AODMetadata(List<AODMetadataItem> items) {
        // Copying into an ArrayList keeps the field Serializable whatever List is passed, and
        // later changes to the caller's list do not show here.
        this.items = new ArrayList<>(items);
    }

    /**
     * Returns the item active at the position: the one with the latest start at or before it, in
     * any list order. Before the first item, or with no items, an empty item at 0 is returned.
     */
    public AODMetadataItem getMetadataForPosition(long positionMillis) {
        AODMetadataItem active = null;
        for (AODMetadataItem item : items) {
            if (item.getPosition() <= positionMillis
                    && (active == null || item.getPosition() >= active.getPosition())) {
                active = item;
            }
        }
        return active != null ? active : new AODMetadataItem(0, "");
    }
}
