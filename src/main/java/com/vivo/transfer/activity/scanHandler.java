package com.vivo.transfer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.transfer.wifiap.ApSearchManager;

import java.util.List;

/**
 * The hotspot search screen's handler: what 1 (the screen starts) creates its search, what 2
 * shows the app's hotspots found (a List of SSIDs).
 */
public class scanHandler extends Handler {
    private final ScanAPActivity activity;

    public scanHandler(ScanAPActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.searchManager = new ApSearchManager(activity, this);
                break;
            case 2:
                activity.AttactNewApView((List) msg.obj);
                break;
        }
    }
}
