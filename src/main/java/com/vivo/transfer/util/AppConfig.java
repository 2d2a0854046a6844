package com.vivo.transfer.util;

import android.os.Build;

/**
 * Device facts the transfer screens read. The storage paths and states are in
 * com.vivo.PCTools.util.DeviceInfo.
 */
public class AppConfig {
    public static final String MODEL = Build.MODEL;

    /**
     * When true, the home screen judges storage by storageState instead of asking the system.
     */
    public static boolean useStorageState = false;
    public static String storageState = "";

    /** Set to "mounted" when a mount broadcast finds the internal storage mounted. */
    public static String internalSdState = "";
}
