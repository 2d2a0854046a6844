package com.vivo.PCTools.FtpRemote;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/** Size of the phone's shared storage, and storage sizes as text. */
public class Util {

    public static class SDCardInfo {
        public long total;
        public long free;
    }

    /** Total and free bytes of the shared storage; null when it is not mounted or cannot be read. */
    public static SDCardInfo getSDCardInfo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            SDCardInfo info = new SDCardInfo();
            info.total = stat.getBlockCountLong() * stat.getBlockSizeLong();
            info.free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            return info;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Bytes in the largest unit that keeps the value at 1 or more: "512 B", "1.5 KB", "3.2 GB". */
    public static String convertStorage(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
