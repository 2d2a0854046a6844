package com.vivo.transfer.file.explore;

import android.os.Environment;

public class StorageUtils {

    /** The phone's shared storage can be read and written. */
    public static boolean isSDCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
