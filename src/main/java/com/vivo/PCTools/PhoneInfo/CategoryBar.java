package com.vivo.PCTools.PhoneInfo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of the storage's full size, with one segment per category side by side, each as wide as
 * the category's share of the full value and drawn with the category's drawable. What is left of
 * the bar is free space.
 */
public class CategoryBar extends View {
    private final List<Drawable> drawables = new ArrayList<Drawable>();
    private final List<Long> values = new ArrayList<Long>();
    private long fullValue;
    /** How far the segments have grown, 0 to 1, while the bar animates. */
    private float progress = 1f;

    public CategoryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a segment drawn with this drawable; segments take slots 0, 1, ... in adding order. */
    public void addCategory(int drawableRes) {
        drawables.add(getContext().getResources().getDrawable(drawableRes, null));
        values.add(0L);
    }

    public void setFullValue(long value) {
        fullValue = value;
    }

    /** Sets the size of the segment in this slot; false when there is no such slot. */
    public boolean setCategoryValue(int index, long value) {
        if (index < 0 || index >= values.size()) {
            return false;
        }
        values.set(index, Math.max(0, value));
        invalidate();
        return true;
    }

    /** Grows the segments from nothing to their sizes. */
    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fullValue <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft();
        for (int i = 0; i < drawables.size(); i++) {
            float w = width * progress * Math.min(1f, (float) values.get(i) / fullValue);
            drawables.get(i).setBounds(Math.round(left), getPaddingTop(), Math.round(left + w),
                    getHeight() - getPaddingBottom());
            drawables.get(i).draw(canvas);
            left += w;
        }
    }
}
