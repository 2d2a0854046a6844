package com.vivo.transfer.fragments;

import android.widget.SlidingDrawer;

/**
 * The connected phones' drawer is closed: its handle shows how many are connected.
 */
public class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
    private final MainLayoutFragment fragment;

    public DrawerCloseListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed() {
        fragment.showConnectCountState();
    }
}
