/*
 * Stand-in for the mini equalizer library's EqualizerView (claucookie), which no registry serves:
 * three bars that move up and down while playing.
 */
package es.claucookie.miniequalizerlibrary;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of bars growing from the bottom edge.
 */
public class EqualizerView extends LinearLayout {

    private static final long[] BAR_DURATIONS = {370, 480, 410};
    private static final float STOPPED_SCALE = 0.25f;

    private final List<ObjectAnimator> animators = new ArrayList<>();

    public EqualizerView(Context context, AttributeSet attrs) {
        // Attributes are ignored, so bars are always white with fixed timing; the library reads
        // its foregroundColor and animDuration attributes.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BAR_DURATIONS.length; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(Color.WHITE);
            bar.setScaleY(STOPPED_SCALE);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(1, 0, 1, 0);
            addView(bar, params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bars scale from their bottom edge.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPivotY(getChildAt(i).getHeight());
        }
    }

    /**
     * Starts the bars moving.
     */
    public void animateBars() {
        if (!animators.isEmpty()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getChildAt(i), "scaleY",
                    0.2f, 0.9f, 0.4f, 1f, 0.6f, 0.2f);
            animator.setDuration(BAR_DURATIONS[i] * 5);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            animators.add(animator);
        }
    }

    /**
     * Stops the bars and lays them low.
     */
    public void stopBars() {
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleY(STOPPED_SCALE);
        }
    }
}
