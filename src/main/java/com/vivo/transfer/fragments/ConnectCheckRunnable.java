package com.vivo.transfer.fragments;

import com.vivo.transfer.BaseApplication;

/**
 * Shortly after the home page opens: a hotspot that is on while no phone is connected gets the
 * hotspot note (5).
 */
public class ConnectCheckRunnable implements Runnable {
    private final MainLayoutFragment fragment;

    public ConnectCheckRunnable(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!BaseApplication.getInstance().isConnected && fragment.mWifiUtils.getWifiApState()) {
            fragment.handler.sendEmptyMessage(5);
        }
    }
}
