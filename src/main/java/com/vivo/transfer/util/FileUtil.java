package com.vivo.transfer.util;

import java.io.File;

public class FileUtil {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the directory and any missing parents.
     */
    public static boolean createDirFile(String path) {
        return new File(path).mkdirs();
    }

    /**
     * The text after the last separator: "/sdcard/a/b.jpg" gives "b.jpg".
     */
    public static String getNameByPath(String path) {
        return new File(path).getName();
    }

    /**
     * Deletes a file, or a directory with everything below it.
     */
    public static boolean deleteTarget(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File target) {
        File[] children = target.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return target.delete();
    }
}
