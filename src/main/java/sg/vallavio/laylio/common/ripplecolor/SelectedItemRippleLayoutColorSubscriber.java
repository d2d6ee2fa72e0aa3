/*
 * Applies each colour resolved for the selected station to every ripple layout. The list is kept
 * by reference, so the caller's later changes to it take effect.
 */
package sg.vallavio.laylio.common.ripplecolor;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

public class SelectedItemRippleLayoutColorSubscriber extends SelectedItemRippleColorSubscriber {
    private List<MaterialRippleLayout> layouts;

    public SelectedItemRippleLayoutColorSubscriber(List<MaterialRippleLayout> layouts) {
        this.layouts = layouts;
    }

    @Override
    void setRippleColor(int rgb) {
        for(MaterialRippleLayout layout : layouts) {
            layout.setRippleColor(rgb);
        }
    }
}
