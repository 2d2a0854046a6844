/*
 * Draws the image content rotated by a stored angle about the view's center; setDegress stores the
 * angle and invalidates, so onDraw runs again with it.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatingImageView extends ImageView {

    private int degrees=0;

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getTop();
        float cy = getLeft();
        float dy = getBottom();
        float dx = getRight();

        // Whatever the variable names suggest, x is half of right minus left and y is half of
        // bottom minus top, i.e. the center in the view's own coordinates; a 200 by 100 view
        // pivots at (100, 50).
        float x = (dx - cy) / 2;
        float y = (dy - cx) / 2;

        // Restoring to the saved count keeps the rotation from affecting anything drawn on this
        // canvas afterwards.
        int saved = canvas.save();
        canvas.rotate(degrees, x , y);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
    
    public void setDegress(int deg) {
        degrees = deg;
        invalidate();
    }
}
