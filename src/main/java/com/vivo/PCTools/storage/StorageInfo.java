/*
 * Measures device storage and stores each result as a decimal byte-count string in public fields
 * that callers read after construction. The constructor takes the inner and outer card paths from
 * DeviceInfo and then calls compute, which draws on StatFs figures, sector counts read from sysfs,
 * MediaStore size sums and installed package file lengths. Which fields get filled depends on
 * DeviceInfo flags, the device model and which card paths exist. Fields not reached keep their
 * defaults of "0" or "". The media and app helpers return -1 when there is no context, the storage
 * is not mounted or a query fails.
 */
package com.vivo.PCTools.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.PCTools.PcFtpRemote.SdCardHelper;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.List;
import java.util.regex.Pattern;

public class StorageInfo {
    /**
     * "1" when isRealSdCardMounted reports true, else "0". The other numeric fields hold byte
     * counts as decimal strings and stay "0" until compute assigns them.
     */
    public String storageStatus = String.valueOf(0);
    public String phoneTotalSpace = String.valueOf(0);
    public String phoneDataSpace = String.valueOf(0);
    public String phoneMmcSpace = String.valueOf(0);
    /**
     * Copied from interSdPath only in the first branch of compute; otherwise it stays "".
     */
    public String innerSdPath = "";
    public String phoneDataUsedSpace = String.valueOf(0);
    public String phoneMmcUsedSpace = String.valueOf(0);
    public String innerSdFreeSpace = String.valueOf(0);
    public String phoneMusicSpace = String.valueOf(0);
    public String phoneVideoSpace = String.valueOf(0);
    public String phoneSoftwareSpace = String.valueOf(0);
    public String phonePictureSpace = String.valueOf(0);
    public String externalSdPath = "";
    public String sdCardTotalSpace = String.valueOf(0);
    public String sdCardUsedSpace = String.valueOf(0);
    public String sdCardFreeSpace = String.valueOf(0);
    public String sdCardMusicSpace = String.valueOf(0);
    public String sdCardVideoSpace = String.valueOf(0);
    public String sdCardSoftwareSpace = String.valueOf(0);
    public String sdCardPictureSpace = String.valueOf(0);
    public String totalSpace = String.valueOf(0);
    public String usedSpace = String.valueOf(0);
    public String freeSpace = String.valueOf(0);
    /**
     * Both set in the constructor from DeviceInfo before compute runs; null means no such volume,
     * and compute uses that to skip whole groups of fields.
     */
    public String interSdPath = null;
    public String exterSdPath = null;
    /**
     * getMediaSize and getInternalMediaSize read by index, so column 0 must stay the size in bytes
     * and column 1 the file path.
     */
    private static final String[] PROJECTION = new String[]{"_size", "_data"};
    private Context context;

    /**
     * Total bytes of the primary external storage directory. getStorageTotalSpace already turns
     * failures into 0, so the catch here only guards the path lookup.
     */
    private long getExternalStorageTotalSize() {
        String path = Environment.getExternalStorageDirectory().getPath();
        long externalStorageTotalSize = 0;
        try {
            externalStorageTotalSize = getStorageTotalSpace(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return externalStorageTotalSize;
    }

    /**
     * Uses interSdPath when it is set, otherwise the primary external storage directory, and
     * returns blocks times block size. For example, 1,000,000 blocks of 4096 bytes gives
     * 4,096,000,000. Unlike the path helpers below, a StatFs exception here is not caught.
     */
    private long getBbkPhoneTotalSpace() {
        String path;
        if (interSdPath != null && interSdPath != "") {
            path = interSdPath;
        } else {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        long blockSize = 0;

        if (path != null && path != "") {
            StatFs stat = new StatFs(path);

            blockSize = stat.getBlockSize();

            long openBlockCount = stat.getBlockCount();
            return openBlockCount * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * The same block product as above, always on the primary external storage directory and with
     * no exception handling.
     */
    private long getExternalStorageTotal() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);

        long blockSize = stat.getBlockSize();

        long openBlockCount = stat.getBlockCount();
        return openBlockCount * blockSize;
    }

    /**
     * Total bytes of the data partition, or 0 if StatFs fails.
     */
    private long getDataTotalSpace() {
        return getStorageTotalSpace(Environment.getDataDirectory().getPath());
    }

    /**
     * Bytes that apps can still use on the data partition, because getAvailableBlocks is used and
     * not the raw free count.
     */
    private long getSystemFreeSpace() {
        return getStorageFreeSpace(Environment.getDataDirectory().getPath());
    }

    /**
     * A null path is logged and gives 0, and any StatFs exception, such as a missing mount point,
     * is printed and also gives 0. So callers cannot tell an empty volume from a failed one. The
     * block count is widened to long before multiplying, so large volumes do not overflow int.
     */
    private long getStorageTotalSpace(String path) {
        long blockSize = 0;

        try {
            if (path != null) {
                StatFs stat = new StatFs(path);

                blockSize = stat.getBlockSize();

                long openBlockCount = stat.getBlockCount();
                return openBlockCount * blockSize;
            } else {
                LogUtil.logD("StorageInfo", "getStorageSpace() path is null, return size 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same shape as getStorageTotalSpace, but it multiplies the available block count, giving free
     * bytes, with 0 on a null path or an exception.
     */
    private long getStorageFreeSpace(String path) {
        long blockSize = 0;

        try {
            if (path != null) {
                StatFs stat = new StatFs(path);

                blockSize = stat.getBlockSize();

                long openBlockCount = stat.getAvailableBlocks();
                return openBlockCount * blockSize;
            } else {
                LogUtil.logD("StorageInfo", "getStorageUsedSpace() path is null, return size 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Used bytes are (total blocks − available blocks) × block size. For example, 1000 total and
     * 250 available at 4096 bytes gives 750 × 4096 = 3,072,000. A null path or an exception gives
     * 0.
     */
    private long getStorageUsedSpace(String path) {
        long blockSize = 0;

        try {
            if (path != null) {
                StatFs stat = new StatFs(path);

                blockSize = stat.getBlockSize();

                long openBlockCount = stat.getAvailableBlocks();
                long blockAllCounts = stat.getBlockCount();
                return (blockAllCounts - openBlockCount) * blockSize;
            } else {
                LogUtil.logD("StorageInfo", "getStorageUsedSpace() path is null, return size 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Total size of the volume at interSdPath, or 0 when there is none.
     */
    private long getInnerSdTotalSpace() {
        if (this.interSdPath != null) {
            long interSDTotalSize = getStorageTotalSpace(interSdPath);

            return interSDTotalSize;
        } else {
            return 0;
        }
    }

    /**
     * Measures free space on the primary external storage directory, not on interSdPath. On one
     * device brand it forces the emulated user path instead.
     */
    private long getInnerSdFreeSpace() {
        String path = Environment.getExternalStorageDirectory().getPath();

        if ("Coolpad".equals(Build.BRAND)) {
            path = "/storage/emulated/0";
        }

        return getStorageFreeSpace(path);
    }

    /**
     * No null check is needed here, because getStorageUsedSpace returns 0 for a null path.
     */
    private long getInnerSdUsedSpace() {

        return getStorageUsedSpace(interSdPath);
    }

    /**
     * Type 0 sums audio rows whose paths lie outside the two external_sd prefixes. Types 1 and 2
     * below do the same for video and images.
     */
    private long getInnerMusicSpace() {
        return getMediaSize(0);

    }

    private long getInnerVideoSpace() {
        return getMediaSize(1);
    }

    private long getInnerPictureSpace() {
        return getMediaSize(2);
    }

    /**
     * Used bytes of the primary external storage directory, through the same StatFs arithmetic as
     * getStorageUsedSpace.
     */
    private long getExternalUsedSpace() {
        return getStorageUsedSpace(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Type 3 only selects the audio URI in getInternalMediaSize. The sum still excludes
     * external_sd paths and is -1 when external storage is not mounted. Types 4 and 5 below do the
     * same for video and images.
     */
    private long getInternalMusicSize() {
        return getInternalMediaSize(3);
    }

    private long getInternalVideoSize() {
        return getInternalMediaSize(4);
    }

    private long getInternalPictureSize() {
        return getInternalMediaSize(5);
    }

    /**
     * Adds up the APK file lengths of packages whose ApplicationInfo flags have bit 0x40000 set,
     * logging the running total for each one. It returns -1 without a context and 0 when no
     * package matches. File.length reports 0 for a missing file, so such packages add nothing.
     */
    private long getExternalAppsSize() {
        long appSizes = 0L;
        if (this.context == null) {
            return -1L;
        } else {
            PackageManager pm = this.context.getPackageManager();

            List<PackageInfo> packinfos = pm
                    .getInstalledPackages(0);

            for (PackageInfo pi : packinfos) {

                String packName = pi.applicationInfo.sourceDir;
                int flags = pi.applicationInfo.flags;
                if ((flags & 262144) != 0) {
                    File file = new File(packName);
                    if (file != null) {
                        appSizes += file.length();
                        LogUtil.logD(
                                "StorageInfo", "package = " + packName
                                        + ", total = " + appSizes);
                    }
                }
            }
        }

        return appSizes;
    }

    /**
     * Sums the sourceDir file lengths of every installed package with no filter, or returns -1
     * without a context.
     */
    private long getInstalledAppsSize() {
        long installedAppsSize = 0L;
        if (this.context == null) {
            return -1L;
        }

        PackageManager pm = this.context.getPackageManager();

        List<PackageInfo> packinfos = pm
                .getInstalledPackages(0);

        for (PackageInfo pi : packinfos) {

            String packName = pi.applicationInfo.sourceDir;

            File file = new File(packName);

            if (file != null) {
                installedAppsSize += file.length();

            }

        }

        return installedAppsSize;
    }

    /**
     * The paths must be assigned before compute, because compute reads interSdPath and exterSdPath
     * to choose what to measure.
     */
    public StorageInfo(Context context) {
        this.context = context;
        this.interSdPath = DeviceInfo.GetInterSDPath(context);
        this.exterSdPath = DeviceInfo.GetExterSDPath(context);
        compute();
    }

    /**
     * Types 0–2 sum the sizes of rows outside the external_sd prefixes. Types 3–5 query the same
     * URIs but sum only rows inside those prefixes, and only while external storage is mounted.
     * For example, rows (100, /storage/sdcard0/external_sd/a.mp3) and (50,
     * /storage/emulated/0/b.mp3) give 50 for type 0 and 100 for type 3. A null context, an unknown
     * type or an exception gives -1, and an empty cursor gives 0.
     */
    private long getMediaSize(int type) {
        long mediaSize = -1L;

        if (this.context != null) {
            ContentResolver cr = this.context.getContentResolver();

            Uri uri = null;
            boolean relatedExternal = false;
            switch (type) {
                case 0:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 1:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 2:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 3:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    relatedExternal = true;
                    break;
                case 4:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    relatedExternal = true;
                    break;
                case 5:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    relatedExternal = true;
                    break;
                default:
                    // An unknown type returns -1 before any query is made.
                    return mediaSize;
            }
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, PROJECTION, null,
                        null, null);

                if (relatedExternal) {
                    // only files on the external SD card
                    if (isExternalSdCardMounted()) {
                        if ((cursor != null)
                                && (cursor.moveToFirst())) {
                            // Reset from -1 to 0 before summing, so matches that add nothing still
                            // report 0 and not the failure value.
                            mediaSize = 0L;

                            do {
                                // A row with a null path throws on startsWith, and the catch then
                                // reports -1 for the whole sum.
                                String dataName = cursor
                                        .getString(1);

                                if ((dataName.startsWith("/mnt/sdcard/external_sd"))
                                        || (dataName.startsWith("/storage/sdcard0/external_sd"))) {
                                    mediaSize += cursor
                                            .getLong(0);
                                }
                            }
                            while (cursor.moveToNext());
                        } else {
                            mediaSize = 0L;
                        }
                    } else {
                        // -1 tells callers the external volume is not mounted, which is distinct
                        // from an empty but mounted volume that reports 0.
                        mediaSize = -1L;
                    }
                } else if ((cursor != null) && (cursor.moveToFirst())) {
                    mediaSize = 0L;

                    do {
                        String dataName = cursor
                                .getString(1);

                        // The empty statement skips rows under the external_sd prefixes; only the
                        // else branch adds a size.
                        if ((dataName.startsWith("/mnt/sdcard/external_sd"))
                                || (dataName.startsWith("/storage/sdcard0/external_sd")))
                            ;
                        else {
                            mediaSize += cursor
                                    .getLong(0);
                        }
                    }
                    while (cursor.moveToNext());
                } else {
                    mediaSize = 0L;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mediaSize = -1L;
            } finally {
                // The finally block closes the cursor on every path, including after an exception
                // or a successful sum.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return mediaSize;
    }

    /**
     * The switch only picks a URI: types 0 and 3, 1 and 4, and 2 and 5 map to the same one. Every
     * type sums rows outside the external_sd prefixes, but only while external storage is mounted;
     * otherwise it returns -1. That mount check is the only difference from getMediaSize types
     * 0–2. A null context, an unknown type or an exception also gives -1.
     */
    private long getInternalMediaSize(int type) {
        long mediaSize = -1L;

        if (this.context != null) {
            ContentResolver cr = this.context.getContentResolver();

            Uri uri = null;
            switch (type) {
                case 0:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 1:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 2:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 3:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 4:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case 5:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return mediaSize;
            }
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, PROJECTION, null,
                        null, null);

                if (isExternalSdCardMounted()) {
                    if ((cursor != null)
                            && (cursor.moveToFirst())) {
                        mediaSize = 0L;

                        do {
                            String dataName = cursor
                                    .getString(1);

                            if ((!dataName.startsWith("/mnt/sdcard/external_sd"))
                                    && (!dataName.startsWith("/storage/sdcard0/external_sd"))) {
                                mediaSize += cursor
                                        .getLong(0);
                            }
                        }
                        while (cursor.moveToNext());
                    } else {
                        mediaSize = 0L;
                    }
                } else {
                    mediaSize = -1L;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mediaSize = -1L;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return mediaSize;
    }

    /**
     * Steps run in a fixed order: mount status, raw sizes, the user-facing totals, phone fields,
     * then the card fields chosen by device and model. The context is dereferenced here without a
     * null check, unlike the helpers.
     */
    public void compute() {
        if (isRealSdCardMounted(this.context.getContentResolver()))
            this.storageStatus = String.valueOf(1);
        else {
            this.storageStatus = String.valueOf(0);
        }

        long mmcTotalSize = getMmcTotalSize();
        // Each log divides by 1024 three times, giving whole GiB truncated, so 1.9 GiB logs as 1.
        Log.d("StorageInfo", "MMC: " + mmcTotalSize / 1024L / 1024L / 1024L);
        long innerSDTotalSpace = getInnerSdTotalSpace();
        Log.d("StorageInfo", "innerSD: " + innerSDTotalSpace / 1024L / 1024L / 1024L);

        long innerSDUsedSpace = getInnerSdUsedSpace();
        Log.d(
                "StorageInfo", "innerSDUsed: "
                        + innerSDUsedSpace / 1024L / 1024L
                        / 1024L);
        long innerSDFreeSpace = getInnerSdFreeSpace();
        Log.d(
                "StorageInfo", "InnerSD Free: " + innerSDFreeSpace
                        / 1024L / 1024L / 1024L);

        // Space not taken by the inner card. For example, a 64 GiB chip with a 50 GiB inner card
        // gives 14 GiB.
        long systemSpace = mmcTotalSize - innerSDTotalSpace;
        Log.d("StorageInfo", "System Space: " + systemSpace / 1024L / 1024L / 1024L);

        long systemFreeSpace = getSystemFreeSpace();
        Log.d(
                "StorageInfo", "systemFree: " + systemFreeSpace
                        / 1024L / 1024L / 1024L);

        long dataSpace = getDataTotalSpace();
        Log.d(
                "StorageInfo", "dataSpace: " + dataSpace
                        / 1024L / 1024L / 1024L);

        long appSpace = getInstalledAppsSize();
        Log.d(
                "StorageInfo", "appSpace: " + appSpace
                        / 1024L / 1024L / 1024L);
        long userSystemSize;
        long userFreeSize;
        // When the flag is 1, the whole chip counts as user space and free space comes from the
        // inner card. Otherwise only systemSpace counts, with data-partition free space.
        // Continuing the example, 14 GiB total with 4 GiB free gives usedSpace of 10 GiB.
        if (DeviceInfo.externalStorageFlag == 1) {
            userSystemSize = mmcTotalSize;
            userFreeSize = innerSDFreeSpace;
        } else {
            userSystemSize = systemSpace;
            userFreeSize = systemFreeSpace;
        }
        this.totalSpace = String.valueOf(userSystemSize);
        this.usedSpace = String.valueOf(userSystemSize - userFreeSize);
        this.freeSpace = String.valueOf(userFreeSize);

        if (DeviceInfo.isBbk) {
            this.phoneTotalSpace = String.valueOf(getBbkPhoneTotalSpace());
            Log.d("StorageInfo", "bbKmPhoneTotalSpace: " + this.phoneTotalSpace);
        } else {
            this.phoneTotalSpace = String.valueOf(getExternalStorageTotal());
        }
        this.phoneDataSpace = String.valueOf(dataSpace);

        // Subtracts whichever free value the branch above chose, so with flag 1 this mixes
        // data-partition total with inner-card free space.
        this.phoneDataUsedSpace = String.valueOf(dataSpace
                - userFreeSize);

        this.phoneSoftwareSpace = String.valueOf(appSpace);

        // Because && binds tighter than ||, this reads: isBbk and (the model is none of the four
        // listed, or isOverseas). Any other device goes to the else-if branch, and only when
        // exterSdPath is set.
        if ((DeviceInfo.isBbk) && ((!DeviceInfo.publicModel.equals("vivo S3")) && (!DeviceInfo.publicModel.equals("vivo V1")) && (!DeviceInfo.publicModel.equals("vivo E1")) && (!DeviceInfo.publicModel.equals("vivo V2")) || (DeviceInfo.isOverseas))) {
            // The inner-card fields are filled only when an inner path exists; otherwise they keep
            // "0" and "".
            if (this.interSdPath != null) {
                this.innerSdPath = this.interSdPath;
                this.phoneMmcSpace = String.valueOf(innerSDTotalSpace);

                this.phoneMmcUsedSpace = String.valueOf(innerSDUsedSpace);

                this.innerSdFreeSpace = String.valueOf(innerSDFreeSpace);
                this.phoneMusicSpace = String.valueOf(getInnerMusicSpace());
                this.phoneVideoSpace = String.valueOf(getInnerVideoSpace());
                this.phonePictureSpace = String.valueOf(getInnerPictureSpace());
            }

            if (this.exterSdPath != null) {
                // Card totals come from SdCardHelper, and used space is derived as total − free
                // rather than measured.
                SdCardHelper.SdCardInfo tSdCardInfo = SdCardHelper
                        .getSDCardInfo(this.context);
                this.externalSdPath = this.exterSdPath;

                this.sdCardTotalSpace = String.valueOf(tSdCardInfo.totalSize);

                this.sdCardFreeSpace = String.valueOf(tSdCardInfo.freeSize);
                this.sdCardUsedSpace = String.valueOf(tSdCardInfo.totalSize - tSdCardInfo.freeSize);
                this.sdCardMusicSpace = String.valueOf(getExternalMusicSize());

                this.sdCardVideoSpace = String.valueOf(getExternalVideoSize());

                // Only packages carrying the 0x40000 flag bit count toward card software space.
                this.sdCardSoftwareSpace = String.valueOf(getExternalAppsSize());

                this.sdCardPictureSpace = String.valueOf(getExternalPictureSize());
            }
        } else if (this.exterSdPath != null) {
            this.externalSdPath = this.exterSdPath;

            this.sdCardTotalSpace = String.valueOf(getExternalStorageTotalSize());

            this.sdCardUsedSpace = String.valueOf(getExternalUsedSpace());
            this.sdCardFreeSpace = String.valueOf(getExternalStorageTotalSize() - getExternalUsedSpace());

            this.sdCardMusicSpace = String.valueOf(getInternalMusicSize());

            this.sdCardVideoSpace = String.valueOf(getInternalVideoSize());

            this.sdCardSoftwareSpace = String.valueOf(getExternalAppsSize());

            this.sdCardPictureSpace = String.valueOf(getInternalPictureSize());
        }
    }

    /**
     * Logs the storage status and the phone and card size fields. It does not log the path fields,
     * innerSdFreeSpace, sdCardFreeSpace, or the totalSpace, usedSpace and freeSpace fields.
     */
    public void dump() {
        LogUtil.logD("StorageInfo", "================== storage info ==================");
        LogUtil.logD("StorageInfo", "mStorageStatus = " + this.storageStatus);

        LogUtil.logD("StorageInfo", "mPhoneTotalSpace = " + this.phoneTotalSpace);

        LogUtil.logD("StorageInfo", "mPhoneMmcSpace = " + this.phoneMmcSpace);

        LogUtil.logD("StorageInfo", "mPhoneMmcUsedSpace = " + this.phoneMmcUsedSpace);

        LogUtil.logD("StorageInfo", "mPhoneDataSpace = " + this.phoneDataSpace);

        LogUtil.logD("StorageInfo", "mPhoneDataUsedSpace = " + this.phoneDataUsedSpace);

        LogUtil.logD("StorageInfo", "mPhoneMusicSpace = " + this.phoneMusicSpace);

        LogUtil.logD("StorageInfo", "mPhoneVideoSpace = " + this.phoneVideoSpace);

        LogUtil.logD("StorageInfo", "mPhoneSoftwareSpace = " + this.phoneSoftwareSpace);

        LogUtil.logD("StorageInfo", "mPhonePictureSpace = " + this.phonePictureSpace);

        LogUtil.logD("StorageInfo", "mSdCardTotalSpace = " + this.sdCardTotalSpace);

        LogUtil.logD("StorageInfo", "mSdCardUsedSpace = " + this.sdCardUsedSpace);

        LogUtil.logD("StorageInfo", "mSdCardMusicSpace = " + this.sdCardMusicSpace);

        LogUtil.logD("StorageInfo", "mSdCardVideoSpace = " + this.sdCardVideoSpace);

        LogUtil.logD("StorageInfo", "mSdCardSoftwareSpace = " + this.sdCardSoftwareSpace);

        LogUtil.logD("StorageInfo", "mSdCardPictureSpace = " + this.sdCardPictureSpace);

        LogUtil.logD("StorageInfo", "==================================================");
    }

    /**
     * True only when external storage is mounted and the media scanner is not reporting that it is
     * scanning the external volume.
     */
    private static boolean isRealSdCardMounted(ContentResolver contentResolver) {
        return (isSdCardMounted()) && (!isMediaScannerExternal(contentResolver));
    }

    /**
     * Reads the "volume" column of the first media scanner row and returns true only if it equals
     * "external". A null resolver, a null or empty cursor, or an UnsupportedOperationException
     * gives false; other exceptions propagate to the caller.
     */
    private static boolean isMediaScannerExternal(ContentResolver contentResolver) {
        if (contentResolver == null) {
            return false;
        }
        Cursor mediaScannerCursor = null;
        boolean externalScanner = false;
        try {
            mediaScannerCursor = contentResolver.query(MediaStore.getMediaScannerUri(), new String[]{"volume"}, null, null, null);

            if ((mediaScannerCursor != null) && (mediaScannerCursor.getCount() > 0)) {
                mediaScannerCursor.moveToFirst();
                externalScanner = "external".equals(mediaScannerCursor.getString(0));
            } else {
                externalScanner = false;
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } finally {
            if (mediaScannerCursor != null) {
                mediaScannerCursor.close();
            }
        }

        return externalScanner;
    }

    /**
     * Same check as isExternalSdCardMounted: compares the primary external storage state with
     * "mounted".
     */
    public static boolean isSdCardMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * The state string comes from DeviceInfo rather than Environment, and this counts as mounted
     * only on an exact "mounted" match.
     */
    public static boolean isBBKInterCardMounted() {
        return "mounted".equals(DeviceInfo.GetBBkInternalSdState());
    }

    public static boolean isExternalSdCardMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Like isBBKInterCardMounted, but uses the external card state reported by DeviceInfo.
     */
    public static boolean isBBKExternalSdCardMounted() {
        return "mounted".equals(DeviceInfo.GetBBkExternalSdState());
    }

    /**
     * Type 3 keeps only audio rows under the external_sd prefixes. Types 4 and 5 below do the same
     * for video and images, and all three return -1 when not mounted.
     */
    private long getExternalMusicSize() {
        return getMediaSize(3);
    }

    private long getExternalVideoSize() {
        return getMediaSize(4);
    }

    private long getExternalPictureSize() {
        return getMediaSize(5);
    }

    /**
     * Uses the long-returning StatFs getters, which the NewApi suppression allows. Any exception
     * logs its message and returns 0.
     */
    @SuppressLint("NewApi")
    public long getTotalSizeBytes(String path) {     // byte容量 /1024/1024/1024 = gb
        try {
            StatFs stat = new StatFs(path);
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception ex) {
            Log.e("StorageInfo", ex.getMessage());
        }
        return 0;
    }

    /**
     * Reads the sector count of mmcblk0 from sysfs. If that file is absent, it sums the sizes of
     * the whole sd[a-z] block devices instead. Sectors are then turned into bytes, and if the
     * result is not positive it falls back to the StatFs total of the emulated user path.
     */
    private long getMmcTotalSize() {
        long mmcTotalSize = 0L;

        File file = new File("sys/class/block/mmcblk0/size");
        if ((file.isFile()) && (file.exists())) {
            try (FileReader fileReader = new FileReader(
                        "sys/class/block/mmcblk0/size");
                 BufferedReader bReader = new BufferedReader(fileReader)) {
                String mSizeInfo = bReader.readLine();
                // A read or parse failure resets the count to 0, which after scaling triggers the
                // StatFs fallback below.
                mmcTotalSize = Long.parseLong(mSizeInfo);
            } catch (Exception e) {
                e.printStackTrace();
                mmcTotalSize = 0L;
            }
        } else {
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Pattern.matches needs the whole name to match, so "sda" passes but partition
                    // entries such as "sda1" do not.
                    return Pattern.matches("sd[a-z]$", pathname
                            .getName());
                }
            };
            File blcokDevicesFile = new File("/sys/class/block/");
            File[] files = blcokDevicesFile.listFiles(filter);
            if ((files != null) && (files.length > 0)) {
                for (File f : files) {
                    try (FileReader fileReader = new FileReader(
                                f.getAbsolutePath() + "/size");
                         BufferedReader bReader = new BufferedReader(fileReader)) {
                        String mSizeInfo = bReader.readLine();
                        // A device whose size file cannot be read or parsed is skipped without
                        // logging; the other devices still count.
                        mmcTotalSize += Long.parseLong(mSizeInfo);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // sizes in sysfs are counted in 512-byte sectors
        mmcTotalSize *= 512L;
        // For example, 122,142,720 sectors × 512 gives 62,537,072,640 bytes. A missing file, zero
        // sectors or a parse failure leaves 0 and falls back to StatFs.
        if (mmcTotalSize <= 0L) {
            mmcTotalSize = getTotalSizeBytes("/storage/emulated/0");
        }
        return mmcTotalSize;
    }


}
