/*
 * Finds nearby hotspots of this app from Wi-Fi scan results. startDiscovery registers this
 * receiver once and starts a scan. While discovering, each scan-results broadcast sends the
 * handler a what 2 message with the distinct matching SSIDs, even when the list is empty.
 * stopDiscovery only mutes the receiver, and UnRegister detaches it.
 */
package com.vivo.transfer.wifiap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for the app's hotspots nearby: each Wi-Fi scan's SSIDs that start with
 * WifiApManager.SSID_PREFIX go to the handler as what 2, a List of the full SSIDs.
 */
public class ApSearchManager extends BroadcastReceiver {
    private final Context context;
    private final Handler handler;
    private final WifiManager wifiManager;
    private boolean discovering;
    /**
     * Prevents registering twice and unregistering a receiver that is not registered, which the
     * platform rejects with an exception.
     */
    private boolean registered;

    public ApSearchManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.wifiManager = WifiApManager.getInstance(context).wifiManager;
    }

    public void startDiscovery() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered = true;
        }
        discovering = true;
        wifiManager.startScan();
    }

    public void stopDiscovery() {
        discovering = false;
    }

    public void UnRegister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!discovering) {
            return;
        }
        List<String> hotspots = new ArrayList<String>();
        for (ScanResult result : wifiManager.getScanResults()) {
            String ssid = result.SSID;
            // The SSID must be longer than the prefix, so a network named only the prefix is
            // skipped. The contains check keeps one entry when several access points share a name.
            if (ssid != null && ssid.length() > WifiApManager.SSID_PREFIX.length()
                    && ssid.startsWith(WifiApManager.SSID_PREFIX) && !hotspots.contains(ssid)) {
                hotspots.add(ssid);
            }
        }
        handler.obtainMessage(2, hotspots).sendToTarget();
    }
}
