package com.vivo.PCTools.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.PCTools.util.LogUtil;

/**
 * The phone's IMEI as the phone-info screens read it: the device id, or "1234567890" when the
 * phone gives none. Since Android 10 only privileged apps may read it; the others get the
 * fixed string.
 */
public class ImeiUtil {

    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.logW("ImeiUtil", "no access to the device id: " + e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "1234567890";
        }
        return imei;
    }
}
