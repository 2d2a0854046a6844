/*
 * Stand-in for the outside FTP library's globals class (org.swiftp), which no registry serves.
 * Only the members the program calls: the context the FTP service reads the Wi-Fi state through,
 * the last error, and the chroot directory, which becomes the directory an FTP session starts in.
 */
package org.swiftp;

import android.content.Context;

import java.io.File;

public class Globals {
    private static Context context;
    private static String lastError;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static void setLastError(String error) {
        lastError = error;
    }

    public static void setChrootDir(File dir) {
        Defaults.chrootDir = dir.getPath();
    }
}
