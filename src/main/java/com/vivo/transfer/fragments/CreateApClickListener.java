package com.vivo.transfer.fragments;

import android.view.View;

import com.vivo.transfer.slidingmenu.BaseActivity;
import com.vivo.transfer.socket.udp.UDPSocketThread;

/**
 * Create a hotspot: opens it, waits for phones to join (219) and starts the one-minute check
 * (218) that offers to close it when none has.
 */
public class CreateApClickListener implements View.OnClickListener {
    private final MainLayoutFragment fragment;

    public CreateApClickListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mWifiUtils.createWifiAp();
        UDPSocketThread.SetApState(true);
        fragment.showWaitForConnect();
        // the hotspot-on popup
        fragment.handler.sendEmptyMessage(4);
        BaseActivity.sendEmptyMessage(219);
        BaseActivity.sendEmptyMessage(218);
    }
}
