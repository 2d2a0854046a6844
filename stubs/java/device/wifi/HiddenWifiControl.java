package device.wifi;

import android.net.wifi.WifiConfiguration;

/**
 * Stand-in for the phone's Wi-Fi calls that only system apps may make: turning the Wi-Fi hotspot
 * on and off (the hidden WifiManager.setWifiApEnabled / isWifiApEnabled / getWifiApConfiguration)
 * and joining a network (addNetwork / enableNetwork, refused to ordinary apps since Android 10).
 * Neither a stock phone nor the host lets the app do them, so this records the state the app
 * reads back: whether the hotspot is on and its configuration, the network joined and its id.
 */
public class HiddenWifiControl {
    private WifiConfiguration apConfiguration;
    private boolean apEnabled;
    private String joinedSsid;
    private int joinedNetworkId = -1;
    private int lastNetworkId;

    /** A null configuration keeps the last one. */
    public boolean setWifiApEnabled(WifiConfiguration configuration, boolean enabled) {
        if (configuration != null) {
            apConfiguration = configuration;
        }
        apEnabled = enabled;
        return true;
    }

    public boolean isWifiApEnabled() {
        return apEnabled;
    }

    public WifiConfiguration getWifiApConfiguration() {
        return apConfiguration;
    }

    /** Joins the network (its SSID quoted, as WifiConfiguration has it); its new id. */
    public int connect(WifiConfiguration configuration) {
        joinedSsid = configuration.SSID.replace("\"", "");
        joinedNetworkId = ++lastNetworkId;
        return joinedNetworkId;
    }

    /** The network joined, null when none. */
    public String getConnectedSsid() {
        return joinedSsid;
    }

    /** -1 when no network is joined. */
    public int getConnectedNetworkId() {
        return joinedNetworkId;
    }

    public boolean disconnect(int networkId) {
        if (networkId == -1 || networkId != joinedNetworkId) {
            return false;
        }
        joinedSsid = null;
        joinedNetworkId = -1;
        return true;
    }
}
