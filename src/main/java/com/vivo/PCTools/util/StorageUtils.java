/*
 * Checks whether a file of a given size would fail to fit in external storage, using StatFs block
 * counts to find the free space in bytes.
 */
package com.vivo.PCTools.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class StorageUtils {
    public static String TAG = StorageUtils.class.getName();

    /**
     * Returns true when the file would not fit. It returns false only when the storage state is
     * not "unmounted", the path is non-empty and fileSize is at most the free space. If reading
     * the free space fails, size stays 0, so any positive fileSize returns true.
     */
    public static boolean JudgeExternalSizeOver(long fileSize) {
        String state = Environment.getExternalStorageState();
        if ("unmounted".equals(state)) {
            Log.d(TAG, "MEDIA_MOUNTED");
        } else {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.d(TAG, "Path = " + path);
            if (path != null && !path.equals("")) {
                long size = 0;
                try {
                    size = getStorageFreeSpace(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileSize <= size) {
                    return false;
                }
            }
        }
        return true;
    }

    public static long getStorageFreeSpace(String path) {
        long size;
        if (path != null) {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            // blockSize is a long, so the product is computed in long arithmetic and does not
            // overflow int. For example, 1,000,000 blocks × 4096 gives 4,096,000,000 bytes.
            size = stat.getAvailableBlocks() * blockSize;
        } else {
            Log.d(TAG, "getStorageFreeSpace() path is null, return size 0");
            size = 0;
        }
        return size;
    }
}
