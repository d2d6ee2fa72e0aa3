/*
 * Passes each resolved colour to every target, in the order they were added. The targets are
 * copied into this subscriber's own list at construction, so later changes to the caller's list do
 * not reach it.
 */
package sg.vallavio.laylio.common.ripplecolor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RippleColorTargetSubscriber extends RippleColorSubscriber {
    private List<RippleColorTarget> targets = new ArrayList<>();

    public RippleColorTargetSubscriber (String stationId, RippleColorTarget target) {
        // A single target is wrapped in a list so that one constructor does all the setup.
        this(stationId, new ArrayList<>(Arrays.asList(target)));
    }
    public RippleColorTargetSubscriber (String stationId, List<RippleColorTarget> targets) {
        super(stationId);
        this.targets.addAll(targets);
    }


    @Override
    protected void setRippleColor(int rgb) {
        for(RippleColorTarget target : targets) {
            target.setRippleColor(rgb);
        }
    }
}
