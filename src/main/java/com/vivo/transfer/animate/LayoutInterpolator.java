package com.vivo.transfer.animate;

import android.view.animation.Interpolator;

/**
 * The children's slide-in: it overshoots a little and settles back.
 */
public class LayoutInterpolator implements Interpolator {
    private static final float TENSION = 2.0f;
    private final AnimateLinearLayout layout;

    public LayoutInterpolator(AnimateLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * ((TENSION + 1) * t + TENSION) + 1.0f;
    }
}
