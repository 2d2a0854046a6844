package com.vivo.transfer.activity;

import android.view.animation.Interpolator;

/**
 * Fast at first, slowing down towards the end (a cubic ease-out).
 */
public class MenuInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        float rest = t - 1.0f;
        return rest * rest * rest + 1.0f;
    }
}
