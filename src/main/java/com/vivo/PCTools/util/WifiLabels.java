/*
 * Chooses the label for the wireless network: "WLAN" on domestic BBK devices, and the Wi-Fi string
 * in every other case.
 */
package com.vivo.PCTools.util;

import android.content.Context;

import com.vivo.PCTools.R;

public class WifiLabels {
    public static String getWIFIString(Context context) {
        String des_wifi = context.getResources().getString(R.string.locale_wifi);
        if (DeviceInfo.isBbk.booleanValue()) {
            if (DeviceInfo.isOverseas.booleanValue()) {
                des_wifi = context.getResources().getString(R.string.locale_wifi);
            } else {
                des_wifi = context.getResources().getString(R.string.locale_wlan);
            }

        }
        return des_wifi;
    }
}
