/*
 * Applies each resolved colour to every ripple layout in the given list. The list is kept by
 * reference, so changes the caller makes to it apply from the next emission on.
 */
package sg.vallavio.laylio.common.ripplecolor;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

public class RippleLayoutColorSubscriber extends RippleColorSubscriber {
    private final List<MaterialRippleLayout> layouts;

    public RippleLayoutColorSubscriber(String stationId, List<MaterialRippleLayout> layouts) {
        super(stationId);
        this.layouts = layouts;
    }

    @Override
    protected void setRippleColor(int rgb) {
        for(MaterialRippleLayout layout : layouts) {
            layout.setRippleColor(rgb);
        }
    }
}
