package com.vivo.transfer.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/** The fly-in image shows while it flies from the tapped video (x, y) to the title, then hides. */
public class SlideAnimationListener implements Animation.AnimationListener {
    private final ImageView image;

    public SlideAnimationListener(MediaFragment fragment, int x, int y, ImageView image) {
        this.image = image;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        image.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
