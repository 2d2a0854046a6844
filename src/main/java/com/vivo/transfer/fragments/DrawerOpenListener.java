package com.vivo.transfer.fragments;

import android.widget.SlidingDrawer;

/**
 * The connected phones' drawer is open: its handle offers to disconnect.
 */
public class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
    private final MainLayoutFragment fragment;

    public DrawerOpenListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened() {
        fragment.showDisconnectState();
    }
}
