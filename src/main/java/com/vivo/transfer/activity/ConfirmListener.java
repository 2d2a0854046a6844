package com.vivo.transfer.activity;

import android.content.DialogInterface;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.socket.udp.UDPSocketThread;

/**
 * Joining confirmed: joins the hotspot, announces this phone to the phones on it, and goes back
 * to the home screen, which lists them as they answer.
 */
public class ConfirmListener implements DialogInterface.OnClickListener {
    private final ScanAPActivity activity;
    private final String ssid;

    public ConfirmListener(ScanAPActivity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.mWifiUtils.connectWifiAp(ssid);
        UDPSocketThread.getInstance(BaseApplication.getInstance(), activity).notifyOnline();
        activity.finish();
    }
}
