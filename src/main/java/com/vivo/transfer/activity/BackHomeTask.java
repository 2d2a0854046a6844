package com.vivo.transfer.activity;

import android.support.v4.app.Fragment;

import com.vivo.transfer.fragments.MainLayoutFragment;
import com.vivo.transfer.socket.udp.UDPSocketThread;

import java.util.TimerTask;

/**
 * A minute after this phone opened its hotspot: when no phone has joined it yet, the home page
 * asks whether to close it.
 */
public class BackHomeTask extends TimerTask {
    private final MainActivity activity;

    public BackHomeTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            Fragment top = activity.pageAdapter.getItem(0);
            if (!activity.isFinishing() && UDPSocketThread.getAPopen()
                    && activity.mApplication.getOnlineUserMap().isEmpty()
                    && top instanceof MainLayoutFragment) {
                ((MainLayoutFragment) top).showCloseApDlg(activity);
            }
        });
    }
}
