package com.vivo.transfer.activity;

import android.graphics.Canvas;

import com.vivo.transfer.slidingmenu.lib.CanvasTransformer;

/**
 * The chat screen's side menu grows from its left edge while it opens, eased by
 * ChatInfoActivity.interpolator.
 */
public class SlideAnimationConfig implements CanvasTransformer {

    @Override
    public void transformCanvas(Canvas canvas, float percentOpen) {
        float scale = ChatInfoActivity.interpolator.getInterpolation(percentOpen);
        canvas.scale(scale, 1, 0, 0);
    }
}
