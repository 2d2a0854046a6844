/*
 * Wraps an object that offers volume methods, looked up by reflection, and turns its answers into
 * simple mount checks; it also has static helpers for the raw internal size and for free space.
 * The single instance is built from the first object passed to getInstance. The constructor
 * resolves getVolumePaths and getVolumeState once; if either lookup fails, every later query
 * returns an empty path list or MEDIA_REMOVED instead of throwing. The mount checks chain
 * getVolumePaths, getStorageType and getVolumeState.
 */
package com.vivo.PCTools.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class StorageManagerWrapper {

    private Method volumePathsMethod;
    private Method volumeStateMethod;
    private Object volumeManager;
    /**
     * Cleared when either reflective lookup fails. Every query checks it first and then returns
     * its fallback without invoking anything.
     */
    private boolean available = true;
    private static StorageManagerWrapper instance = null;

    private StorageManagerWrapper(Object object) {
        Class c = object.getClass();
        try {
            volumeManager = object;
            // getDeclaredMethod sees only methods declared on the object's own class, not
            // inherited ones. An object whose class only inherits these methods leaves the wrapper
            // unavailable.
            volumePathsMethod = c.getDeclaredMethod("getVolumePaths");
            volumeStateMethod = c.getDeclaredMethod("getVolumeState", String.class);
        } catch (Exception e) {
            available = false;
            LogUtil.logD("StorageManagerWrapper", "getVolumePaths failed");
        }
    }

    /**
     * Creates the instance on the first call only. Later calls return it and ignore their
     * argument, so the first object passed decides what every caller queries.
     */
    public static StorageManagerWrapper getInstance(Object object) {
        if (null == instance) {
            instance = new StorageManagerWrapper(object);
        }
        return instance;
    }


    public String[] getVolumePaths() {
        String[] paths = null;
        if (!available) {
            paths = new String[]{};
        } else {
            try {
                // Any failure of the call or of the cast yields an empty array instead of an
                // exception.
                paths = (String[]) volumePathsMethod.invoke(volumeManager);
            } catch (Exception e) {
                paths = new String[]{};
            }
        }
        return paths;
    }

    public String getVolumeState(String path) {
        String state = Environment.MEDIA_REMOVED;
        if (!available) {
            state = Environment.MEDIA_REMOVED;
        } else {
            try {
                // A state that cannot be read is reported as MEDIA_REMOVED, so the mount checks
                // treat that volume as not mounted.
                state = (String) volumeStateMethod.invoke(volumeManager, path);
            } catch (Exception e) {
                state = Environment.MEDIA_REMOVED;
            }
        }
        return state;
    }

    public StorageType getStorageType(String path) {
        // Order matters: "/sdcard1" is tested before "/sdcard", which it contains. So
        // "/storage/sdcard1" is external while "/storage/sdcard0" is internal. "/otg" is only
        // reached when no sdcard marker matched, and any path that matches nothing also counts as
        // internal.
        if (path.contains("/external_sd") || path.contains("/sdcard1")) {
            return StorageType.ExternalStorage;
        } else if (path.contains("/sdcard0") || path.contains("/sdcard")) {
            return StorageType.InternalStorage;
        } else if (path.contains("/otg")) {
            return StorageType.UsbStorage;
        } else {
            return StorageType.InternalStorage;
        }
    }

    public enum StorageType {
        InternalStorage, ExternalStorage, UsbStorage
    }

    public boolean innerStorageMounted() {
        String[] path = this.getVolumePaths();
        // Only the first path classed as internal decides the result, and later internal paths are
        // never checked. No internal path at all gives false.
        for (String s : path) {
            StorageType type = this.getStorageType(s);
            if (StorageType.InternalStorage == type) {
                if (Environment.MEDIA_MOUNTED.equals(this.getVolumeState(s))) {
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }

    public boolean externalStorageMounted() {
        String[] path = this.getVolumePaths();
        // Same rule as innerStorageMounted: the first external path alone decides, and none gives
        // false.
        for (String s : path) {
            StorageType type = this.getStorageType(s);
            if (StorageType.ExternalStorage == type) {
                if (Environment.MEDIA_MOUNTED.equals(this.getVolumeState(s))) {
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 获取手机内置内存
     */
    public static long geteMMCSize() {
        long size = 0;
        BufferedReader bufFReader = null;
        try {
            FileReader reader = new FileReader("sys/class/block/mmcblk0/size");
            bufFReader = new BufferedReader(reader);
            String line = "";
            // Only the first line is read. A missing file, or a null or non-numeric line, ends in
            // the catch and returns 0. Example: 1000 sectors give 512000 bytes. The int constant
            // is widened to long in the product, so it does not overflow int.
            line = bufFReader.readLine();
            // 该文件记录的是扇区数, 每个扇区512字节
            size = (Long.parseLong(line) * BLOCK_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
            size = 0;
        } finally {
            FileUtils.closeQuietly(bufFReader);
        }
        return size;
    }

    private static final int BLOCK_SIZE = 512;

    /**
     * 对于外部存储和内置存储判断其空间是否足够
     *
     * @param context
     * @param size    需要的空间大小
     * @return boolean true or false
     */
    public static boolean isEnougthSpace(Context context, long size) {
        // Both sizes start at 0, so an empty or null path simply adds nothing.
        long externalAvailableSize = 0;
        long internalAvailableSize = 0;

        String exterSDPath = DeviceInfo.GetExterSDPath(context);
        String interSDPath = DeviceInfo.GetInterSDPath(context);

        if (!TextUtils.isEmpty(exterSDPath)) {
            StatFs statFs = new StatFs(exterSDPath);
            // 获取SDCard上每个block的SIZE
            long nBlockSize = statFs.getBlockSize();
            // 获取可供程序使用的Block的数量
            long nAvailBlock = statFs.getAvailableBlocks();
            // 获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)
            long nFreeBlock = statFs.getFreeBlocks();
            // 计算SDCard 总容量大小
            long nSDTotalSize = statFs.getBlockCount() * nBlockSize;
            // 计算 SDCard 剩余大小
            long nSDFreeSize = nAvailBlock * nBlockSize;
            externalAvailableSize = nSDFreeSize;
        }

        if (!TextUtils.isEmpty(interSDPath)) {
            // 取得内置sd信息
            StatFs privateStatFs = new StatFs(interSDPath);
            // 获取SDCard上每个block的SIZE
            long nPrivateBlockSize = privateStatFs.getBlockSize();
            // 获取可供程序使用的Block的数量
            long nPrivateAvailBlock = privateStatFs.getAvailableBlocks();
            // 获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)
            long nPrivateFreeBlock = privateStatFs.getFreeBlocks();
            // 计算SDCard 总容量大小
            long nPrivateTotalSize = privateStatFs.getBlockCount() * nPrivateBlockSize;
            // 计算 SDCard 剩余大小
            long nPrivateFreeSize = nPrivateAvailBlock * nPrivateBlockSize;
            internalAvailableSize = nPrivateFreeSize;
        }

        // The space is enough only if the two available sizes together strictly exceed size.
        // Example: 100 bytes external plus 50 internal against size 150 gives 0, so false; against
        // 149 it gives 1, so true.
        if (externalAvailableSize + internalAvailableSize - size <= 0) {
            return false;
        } else {
            return true;
        }


    }

}
