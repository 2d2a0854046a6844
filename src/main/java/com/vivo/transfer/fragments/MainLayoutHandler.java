package com.vivo.transfer.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.transfer.BaseApplication;

/**
 * The home page's popups: 1 (view ready) the create-or-join tip while no phone is connected,
 * 2 storage unusable, 3 no phone connected, 4 the hotspot is on, 5 the hotspot note, 6 (page
 * leaving) closes them.
 */
public class MainLayoutHandler extends Handler {
    private final MainLayoutFragment fragment;

    public MainLayoutHandler(MainLayoutFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!BaseApplication.getInstance().isConnected && fragment.isResumed()) {
                    fragment.showPopup(1);
                }
                break;
            case 2:
                fragment.showPopup(0);
                break;
            case 3:
                fragment.showPopup(1);
                break;
            case 4:
                fragment.showPopup(3);
                break;
            case 5:
                fragment.showPopup(2);
                break;
            case 6:
                if (fragment.popupWindow != null) {
                    fragment.popupWindow.dismiss();
                }
                if (fragment.tipPopupWindow != null) {
                    fragment.tipPopupWindow.dismiss();
                }
                break;
        }
    }
}
