package com.vivo.transfer.wifiap;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.vivo.transfer.util.AppConfig;
import com.vivo.transfer.util.DeviceUtil;

import device.wifi.HiddenWifiControl;

/**
 * This phone's Wi-Fi for the transfer app: its own hotspot (SSID_PREFIX + the nickname), joining
 * another phone's, and the Wi-Fi and multicast locks that keep the UDP traffic coming. The hotspot
 * and joining are system-only calls (HiddenWifiControl); the rest is the platform's WifiManager.
 */
public class WifiApManager {
    /** The app's hotspots are named with this 4-character prefix, then the owner's name. */
    public static final String SSID_PREFIX = "TRF_";

    private static WifiApManager instance;

    private final Context context;
    private final HiddenWifiControl hiddenWifi = new HiddenWifiControl();
    public WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private WifiManager.MulticastLock multicastLock;
    private boolean wifiWasEnabled;

    /** One per application. */
    public static synchronized WifiApManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new WifiApManager(application);
        }
        return instance;
    }

    private WifiApManager(Context context) {
        this.context = context;
        setNewWifiManagerInfo();
    }

    public void setNewWifiManagerInfo() {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void CreatWifiLock() {
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "transfer");
    }

    public void AcquireWifiLock() {
        wifiLock.acquire();
    }

    public void ReleaseWifiLock() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public void creatWifiMulticastLock() {
        multicastLock = wifiManager.createMulticastLock("transfer");
    }

    public void acquireWifiMulticastLock() {
        multicastLock.acquire();
    }

    public void releaseWifiMulticastLock() {
        if (multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    /**
     * Opens this phone's hotspot, an open network named SSID_PREFIX + the nickname (the model
     * when there is none). Wi-Fi is off while the hotspot is on.
     */
    public boolean createWifiAp() {
        String name = DeviceUtil.getNickname();
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = SSID_PREFIX + (TextUtils.isEmpty(name) ? AppConfig.MODEL : name);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiWasEnabled = wifiManager.isWifiEnabled();
        if (wifiWasEnabled) {
            wifiManager.setWifiEnabled(false);
        }
        return hiddenWifi.setWifiApEnabled(configuration, true);
    }

    public boolean getWifiApState() {
        return hiddenWifi.isWifiApEnabled();
    }

    public boolean apIsOpen() {
        return getWifiApState();
    }

    /** restoreWifi: turns Wi-Fi back on when it was on before the hotspot opened. */
    public void closeWifiAp(boolean restoreWifi) {
        hiddenWifi.setWifiApEnabled(null, false);
        if (restoreWifi && wifiWasEnabled) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /** This phone's hotspot while it is one, else the hotspot it joined ("" when none). */
    public String getApSSID() {
        if (getWifiApState()) {
            return hiddenWifi.getWifiApConfiguration().SSID;
        }
        String ssid = hiddenWifi.getConnectedSsid();
        return ssid == null ? "" : ssid;
    }

    /** Joins an app's (open) hotspot; the network's id. */
    public int connectWifiAp(String ssid) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = '"' + ssid + '"';
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return hiddenWifi.connect(configuration);
    }

    /** The joined network's id, -1 when none. */
    public int getNetworkId() {
        return hiddenWifi.getConnectedNetworkId();
    }

    public void disconnectWifiLink(int networkId) {
        hiddenWifi.disconnect(networkId);
    }
}
