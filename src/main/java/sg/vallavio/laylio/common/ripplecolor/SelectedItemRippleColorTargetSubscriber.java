/*
 * Passes each colour resolved for the selected station to every target, in the order they were
 * added. The targets are copied into this subscriber's own list at construction, so changes to the
 * caller's list do not reach it.
 */
package sg.vallavio.laylio.common.ripplecolor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedItemRippleColorTargetSubscriber extends SelectedItemRippleColorSubscriber{
    private List<RippleColorTarget> targets = new ArrayList<>();


    public SelectedItemRippleColorTargetSubscriber (RippleColorTarget target) {
        // A single target is wrapped in a list so that one constructor does all the setup.
        this(new ArrayList<>(Arrays.asList(target)));
    }
    public SelectedItemRippleColorTargetSubscriber (List<RippleColorTarget> targets) {
        super();
        this.targets.addAll(targets);
    }

    @Override
    void setRippleColor(int rgb) {
        for(RippleColorTarget target : targets) {
            target.setRippleColor(rgb);
        }
    }
}
