package com.vivo.transfer.activity;

import android.graphics.Canvas;

import com.vivo.transfer.slidingmenu.lib.CanvasTransformer;

/**
 * The side menu rises from below while it opens, eased by MainActivity.interpolator.
 */
public class MenuAnimation implements CanvasTransformer {

    @Override
    public void transformCanvas(Canvas canvas, float percentOpen) {
        canvas.translate(0, canvas.getHeight() * (1 - MainActivity.interpolator.getInterpolation(percentOpen)));
    }
}
