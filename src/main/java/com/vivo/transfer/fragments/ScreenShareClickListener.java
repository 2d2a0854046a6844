package com.vivo.transfer.fragments;

import android.view.View;

/**
 * The screen-share tile: the home page's own checks (storage, a connected phone), then the share
 * pages.
 */
public class ScreenShareClickListener implements View.OnClickListener {
    private final MainLayoutFragment fragment;

    public ScreenShareClickListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onClick(view);
    }
}
