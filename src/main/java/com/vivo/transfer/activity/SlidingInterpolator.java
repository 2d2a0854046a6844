package com.vivo.transfer.activity;

import android.view.animation.Interpolator;

/**
 * Along a quarter sine: fast at first, slowing down towards the end.
 */
public class SlidingInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return (float) Math.sin(t * Math.PI / 2);
    }
}
