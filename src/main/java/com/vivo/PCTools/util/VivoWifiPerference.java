/*
 * Persists one boolean flag under the key "wifi" in a private shared-preferences store named
 * "com.vivo". The static setter writes it and the getter reads it back, defaulting to false. Both
 * methods catch any exception and only log it, so callers never see a failure.
 */
package com.vivo.PCTools.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class VivoWifiPerference {
    private static String vivo_preference = "com.vivo";
    private static String wifi_mod = "wifi";
    private static final String TAG = "VivoWifiPerference";

    public static void SetWifiState(Context context, boolean enable) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    vivo_preference, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(wifi_mod, enable);
            // commit() persists the change synchronously before returning.
            editor.commit();
        } catch (Exception ex) {
            Log.e(TAG, "Set wifi state failed");
        }

    }

    public static  boolean getWifiState(Context context) {
        boolean bMode = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    vivo_preference, Context.MODE_PRIVATE);
            // Yields false both when the key was never written and, through the catch below, when
            // reading throws.
            bMode = settings.getBoolean(wifi_mod, false);
        } catch (Exception ex) {

            Log.e(TAG, "get wifi state failed");
            bMode = false;
        }
        return bMode;
    }

}
