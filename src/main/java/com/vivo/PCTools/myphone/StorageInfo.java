/*
 * Collects phone and memory-card storage figures into public String fields, which callers read
 * after construction or after calling compute again. compute picks one of two layouts. When
 * Config.bBBK is set and the model is not one of four listed ones, it reads the internal and
 * external directories and their mount states from Config; otherwise it treats Environment's
 * primary external storage as the single card. Totals and used sizes come from StatFs on a
 * directory path, media sizes from summing MediaStore size columns filtered by path prefix, and
 * software sizes from the file lengths of installed packages.
 */
package com.vivo.PCTools.myphone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.util.List;

/**
 * Every figure is a decimal byte count made with String.valueOf from a long. The media and
 * software helpers return -1 when there is no context or a query fails, so a field can read "-1"
 * as well as a non-negative number.
 */
public class StorageInfo {
    private static final String TAG = "PCTools-Storage";

    /**
     * Each code picks a MediaStore table, and all six use the EXTERNAL_CONTENT_URI tables. In
     * getStorageMediaSpace, codes 3 to 5 count only files under the external-card prefixes and
     * codes 0 to 2 count everything else.
     */
    private static final int EXTERNAL_MEDIA_TYPE_MUSIC = 3;
    private static final int EXTERNAL_MEDIA_TYPE_VIDEO = 4;
    private static final int EXTERNAL_MEDIA_TYPE_PICTURE = 5;
    private static final int INTERNAL_MEDIA_TYPE_MUSIC = 0;
    private static final int INTERNAL_MEDIA_TYPE_VIDEO = 1;
    private static final int INTERNAL_MEDIA_TYPE_PICTURE = 2;
    /**
     * These indexes point into QUERY_PROJECTION, where size is column 0 and the data path is
     * column 1; reordering the array means changing both constants.
     */
    private static final int FILE_PATH_INDEX = 1;
    private static final int FILE_SIZE_INDEX = 0;
    /**
     * The Audio.Media column names are inherited from MediaStore.MediaColumns, so the same
     * projection also works against the video and image tables.
     */
    private static final String[] QUERY_PROJECTION = {Audio.Media.SIZE,Audio.Media.DATA};


    /**
     * Set to "1" only when primary external storage is mounted and the media scanner is not
     * scanning the "external" volume, otherwise "0".
     */
    public String mStorageStatus;
    public String mPhoneTotalSpace;
    public String mPhoneDataSpace;
    public String mPhoneMmcSpace;
    /**
     * Stays "" unless the internal directory from Config is reported mounted in the Config.bBBK
     * layout.
     */
    public String mPhoneMmcPath;
    public String mPhoneDataUsedSpace;
    public String mPhoneMmcUsedSpace;
    public String mPhoneMmcFreeSpace;
    public String mPhoneMusicSpace;
    public String mPhoneVideoSpace;
    public String mPhoneSoftwareSpace;
    public String mPhonePictureSpace;
    /**
     * Takes either the Config external directory or Environment's external storage path, depending
     * on which branch compute follows.
     */
    public String mSdCardPath;
    public String mSdCardTotalSpace;
    public String mSdCardUsedSpace;
    public String mSdCardFreeSpace;
    public String mSdCardMusicSpace;
    public String mSdCardVideoSpace;
    public String mSdCardSoftwareSpace;
    public String mSdCardPictureSpace;
    public String mPhoneMemoryTotalSpace;
    public String mPhoneMemoryUsedSapce;
    public String mPhoneMemoryFreeSpace;

    private Context mContext;

    /**
     * Every figure gets its empty default before compute runs, so a field whose storage is absent
     * reads "0" or "" rather than null.
     */
    public StorageInfo(Context context) {
        mStorageStatus = "0";
        mPhoneTotalSpace = "0";
        mPhoneDataSpace = "0";
        mPhoneMmcSpace = "0";
        mPhoneMmcPath = "";
        mPhoneDataUsedSpace = "0";
        mPhoneMmcUsedSpace = "0";
        mPhoneMmcFreeSpace = "0";
        mPhoneMusicSpace = "0";
        mPhoneVideoSpace = "0";
        mPhoneSoftwareSpace = "0";
        mPhonePictureSpace = "0";
        mSdCardPath = "";
        mSdCardTotalSpace = "0";
        mSdCardUsedSpace = "0";
        mSdCardFreeSpace = "0";
        mSdCardMusicSpace = "0";
        mSdCardVideoSpace = "0";
        mSdCardSoftwareSpace = "0";
        mSdCardPictureSpace = "0";
        mPhoneMemoryTotalSpace = "0";
        mPhoneMemoryUsedSapce = "0";
        mPhoneMemoryFreeSpace = "0";

        mContext = context;

        // All StatFs calls and content queries run on the thread that constructs the object.
        compute();
    }

    /**
     * Fields in a branch that is skipped are not reset, so on a repeated call they keep whatever
     * an earlier call stored. The /data figures and the software total are always refreshed, while
     * card figures are refreshed only for mounted storage.
     */
    public void compute() {
        if (isSdCardReady(mContext.getContentResolver())){
            mStorageStatus = "1";
        }else {
            mStorageStatus = "0";
        }
        // The "memory" trio describes the /data partition. With block size 4096, 1000 blocks and
        // 250 available, total is 4,096,000, used is 750 × 4096 = 3,072,000, and free is their
        // difference, 1,024,000.
        mPhoneMemoryTotalSpace = String.valueOf(getPhoneDataSpace());
        mPhoneMemoryUsedSapce = String.valueOf(getPhoneDataUsedSpace());
        // Free is taken from two separate StatFs reads, so it comes out as total minus used, not
        // as StatFs's own available count.
        mPhoneMemoryFreeSpace = String.valueOf(getPhoneDataSpace()-getPhoneDataUsedSpace());
        // Config.bBBK chooses whether the phone total measures the Config internal directory or
        // the primary external storage path.
        if(Config.bBBK){
            mPhoneTotalSpace = String.valueOf(getBBKPhoneTotalSpace());
        }else{
            mPhoneTotalSpace = String.valueOf(getPhoneTotalSpace());
        }
        // The same /data figures are stored again under the mPhoneData names.
        mPhoneDataSpace = String.valueOf(getPhoneDataSpace());
        mPhoneDataUsedSpace = String.valueOf(getPhoneDataUsedSpace());
        // Counts only packages whose source path starts with /data/app or /system/app.
        mPhoneSoftwareSpace = String.valueOf(getPhoneSoftwareSpace());

        // S3, V1, E1 and V2 are handled like non-BBK phones with a single SD card
        if(Config.bBBK && (!Config.MODEL.equals("vivo S3") && !Config.MODEL.equals("vivo V1") && !Config.MODEL.equals("vivo E1") && !Config.MODEL.equals("vivo V2"))){
            //内置内存（IBBK）：PhoneMmcSpace
            if(isBBKInterCardMounted()){
                // The internal card gets capacity, used and free figures from StatFs, and its
                // media figures count files outside the external-card path prefixes.
                mPhoneMmcPath = Config.GetBBkInternalSdDirectory();
                mPhoneMmcSpace = String.valueOf(getPhoneMmcSpace());
                mPhoneMmcUsedSpace = String.valueOf(getPhoneMmcUsedSpace());
                mPhoneMmcFreeSpace = String.valueOf(getPhoneMmcSpace()-getPhoneMmcUsedSpace());
                mPhoneMusicSpace = String.valueOf(getPhoneMusicSpace());
                mPhoneVideoSpace = String.valueOf(getPhoneVideoSpace());
                mPhonePictureSpace = String.valueOf(getPhonePictureSpace());
            }
            //外置内存(OBBK)：SdCardSpace
            if(isBBKExternalSdCardMounted()){
                // The external card's media figures count only files under the external-card path
                // prefixes, and its software figure counts packages flagged as installed on
                // external storage.
                mSdCardPath = Config.GetBBkExternalSdDirectory();
                mSdCardTotalSpace = String.valueOf(getbbkSdCardSpace());
                mSdCardUsedSpace = String.valueOf(getbbkSdCardUsedSpace());
                mSdCardFreeSpace = String.valueOf(getbbkSdCardSpace()-getbbkSdCardUsedSpace());
                mSdCardMusicSpace = String.valueOf(getSdCardMusicSpace());
                mSdCardVideoSpace = String.valueOf(getSdCardVideoSpace());
                mSdCardSoftwareSpace = String.valueOf(getSdCardSoftwareSpace());
                mSdCardPictureSpace = String.valueOf(getSdCardPictureSpace());
            }
        }else{
            // With only one card, the media figures exclude external-card prefixes and also return
            // -1 if external storage is not mounted at query time.
            if(isSdCardMounted()){
                mSdCardPath = Environment.getExternalStorageDirectory().getPath();
                mSdCardTotalSpace = String.valueOf(getOtherPhoneSdCardTotalSpace());
                mSdCardUsedSpace = String.valueOf(getSdCardUsedSpace());
                mSdCardFreeSpace = String.valueOf(getOtherPhoneSdCardTotalSpace()-getSdCardUsedSpace());
                mSdCardMusicSpace = String.valueOf(getOutSideSdCardMusicSpace());
                mSdCardVideoSpace = String.valueOf(getOutSideSdCardVideoSpace());
                mSdCardSoftwareSpace = String.valueOf(getSdCardSoftwareSpace());
                mSdCardPictureSpace = String.valueOf(getOutSideSdCardPictureSpace());
            }
        }
    }

    /**
     * Logs most fields through Debugger at debug level; the path, free-space and memory fields are
     * not included.
     */
    public void dump() {
        LogUtil.logD(TAG, "================== storage info ==================");
        LogUtil.logD(TAG, "mStorageStatus = " + mStorageStatus);
        LogUtil.logD(TAG, "mPhoneTotalSpace = " + mPhoneTotalSpace);
        LogUtil.logD(TAG, "mPhoneMmcSpace = " + mPhoneMmcSpace);
        LogUtil.logD(TAG, "mPhoneMmcUsedSpace = " + mPhoneMmcUsedSpace);
        LogUtil.logD(TAG, "mPhoneDataSpace = " + mPhoneDataSpace);
        LogUtil.logD(TAG, "mPhoneDataUsedSpace = " + mPhoneDataUsedSpace);
        LogUtil.logD(TAG, "mPhoneMusicSpace = " + mPhoneMusicSpace);
        LogUtil.logD(TAG, "mPhoneVideoSpace = " + mPhoneVideoSpace);
        LogUtil.logD(TAG, "mPhoneSoftwareSpace = " + mPhoneSoftwareSpace);
        LogUtil.logD(TAG, "mPhonePictureSpace = " + mPhonePictureSpace);
        LogUtil.logD(TAG, "mSdCardTotalSpace = " + mSdCardTotalSpace);
        LogUtil.logD(TAG, "mSdCardUsedSpace = " + mSdCardUsedSpace);
        LogUtil.logD(TAG, "mSdCardMusicSpace = " + mSdCardMusicSpace);
        LogUtil.logD(TAG, "mSdCardVideoSpace = " + mSdCardVideoSpace);
        LogUtil.logD(TAG, "mSdCardSoftwareSpace = " + mSdCardSoftwareSpace);
        LogUtil.logD(TAG, "mSdCardPictureSpace = " + mSdCardPictureSpace);
        LogUtil.logD(TAG, "==================================================");
    }


    /**
     * Only the primary external storage state counts as mounted, which means
     * Environment.MEDIA_MOUNTED exactly; a read-only mount does not count.
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(status));
    }


    /**
     * Reads the same state as isSdCardMounted, so the two always agree.
     */
    public static boolean isExternalSdCardMounted() {
        String status = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(status));
    }

    private static boolean isSdCardReady(ContentResolver cr) {
        return isSdCardMounted() && !isMediaScannerScanning(cr);
    }

    /**
     * While a scan runs, the scanner URI holds a row naming the volume being scanned. This returns
     * true only when that volume is "external". A null resolver, an empty cursor or an
     * UnsupportedOperationException all give false.
     */
    private static boolean isMediaScannerScanning(ContentResolver cr) {
        if (cr == null) {
            return false;
        }

        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.getMediaScannerUri(),
            new String[] {
                    MediaStore.MEDIA_SCANNER_VOLUME
                    },
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so it must be moved before column 0 can
                // be read.
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // Unit: byte
    private long getPhoneTotalSpace() {
        // Despite the local name, getBlockCount counts all blocks, so this is capacity rather than
        // free space. Both factors are long, so 4096 × 2,000,000 = 8,192,000,000 does not overflow
        // int.
        String innerstorage = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(innerstorage);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getBlockCount();
        return blockSize * availableBlocks;
    }

    /**
     * Measures the Config internal directory when one is set, otherwise the primary external
     * storage path. If neither is available the result is 0 rather than a StatFs call.
     */
    private long getBBKPhoneTotalSpace() {
        String innerstorage;
        long phoneTotalSpace = 0;

        if(Config.GetBBkInternalSdDirectory() != "")
        {
            innerstorage = Config.GetBBkInternalSdDirectory();
        }
        else
        {
            innerstorage = Environment.getExternalStorageDirectory().getPath();
        }

        if(innerstorage != null && innerstorage != ""){
            StatFs stat = new StatFs(innerstorage);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getBlockCount();
            phoneTotalSpace = blockSize * availableBlocks;
        }

        return phoneTotalSpace;
    }

    /**
     * Returns total capacity of the file system that holds path. The long cast happens before the
     * multiplication so large volumes do not wrap. A null path or any exception from StatFs, such
     * as one for a missing path, gives 0.
     */
    private long getStorageSpace(String path)
    {
        try{
            if(path != null){
                StatFs localStatFs = new StatFs(path);
                return (long) localStatFs.getBlockCount() * localStatFs.getBlockSize();
            }else{
                LogUtil.logD(TAG, "getStorageSpace() path is null, return size 0");
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Used space is (all blocks − blocks available to apps) × block size, so blocks reserved for
     * root count as used. For 1000 blocks, 250 available and size 4096, that is 3,072,000. A null
     * path or an exception gives 0.
     */
    private long getStorageUsedSpace(String path)
    {
        try{
            if(path != null){
                StatFs localStatFs = new StatFs(path);
                return ((long) localStatFs.getBlockCount() - localStatFs.getAvailableBlocks()) * localStatFs.getBlockSize();
            }else{
                LogUtil.logD(TAG, "getStorageUsedSpace() path is null, return size 0");
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Environment.getDataDirectory names the /data partition, so these two figures describe app
     * data storage rather than the cards.
     */
    private long getPhoneDataSpace() {
        String path = Environment.getDataDirectory().getPath();
        return getStorageSpace(path);
    }

    private long getPhoneDataUsedSpace() {
        String path = Environment.getDataDirectory().getPath();
        return getStorageUsedSpace(path);
    }

    /**
     * These depend on Config.GetBBkInternalSdDirectory, and getStorageSpace maps a null result to
     * 0.
     */
    private long getPhoneMmcSpace() {
        String path = Config.GetBBkInternalSdDirectory();
        return getStorageSpace(path);
    }

    private long getPhoneMmcUsedSpace() {
        String path = Config.GetBBkInternalSdDirectory();
        return getStorageUsedSpace(path);
    }

    /**
     * These three helpers sum media outside the external-card prefixes, with no mount check.
     */
    private long getPhoneMusicSpace() {
        return getStorageMediaSpace(INTERNAL_MEDIA_TYPE_MUSIC);
    }

    private long getPhoneVideoSpace() {
        return getStorageMediaSpace(INTERNAL_MEDIA_TYPE_VIDEO);
    }

    private long getPhonePictureSpace() {
        return getStorageMediaSpace(INTERNAL_MEDIA_TYPE_PICTURE);
    }

    private long getSdCardTotalSpace() {
        String path = Config.GetBBkExternalSdDirectory();
        return getStorageSpace(path);
    }

    /**
     * Capacity of the primary external storage path. getStorageSpace already turns its own
     * failures into 0, and this catch also covers the path lookup.
     */
    private long getOtherPhoneSdCardTotalSpace(){
        long otherSdSpace = 0;
        String otherSdStorage = Environment.getExternalStorageDirectory().getPath();

        try {
            otherSdSpace = getStorageSpace(otherSdStorage);
        }catch (Exception e) {
            e.printStackTrace();
            otherSdSpace = 0;
        }

        return otherSdSpace;
    }

    /**
     * Adds File.length of each installed package's sourceDir when that path begins with /data/app
     * or /system/app; File.length gives 0 for a missing file. Returns -1 without a context. Flags
     * 0 asks PackageManager for no extra package details.
     */
    private long getPhoneSoftwareSpace() {
        long totalSize = -1;

        if (mContext == null) {
            return totalSize;
        }

        final int flags = 0;

        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(flags);

        totalSize = 0;
        for (PackageInfo packageInfo : installedPackages) {
            String pkgDir = packageInfo.applicationInfo.sourceDir;

            if (pkgDir.startsWith("/data/app")) {
                File app = new File(pkgDir);
                if (app != null) {
                    totalSize += app.length();
                }
            }else if (pkgDir.startsWith("/system/app")) {
                File app = new File(pkgDir);
                if (app != null) {
                    totalSize += app.length();
                }
            }
        }

        return totalSize;
    }

    /**
     * Used space of the primary external storage path, measured the same way as
     * getStorageUsedSpace.
     */
    private long getSdCardUsedSpace() {
        String path = Environment.getExternalStorageDirectory().getPath();
        return getStorageUsedSpace(path);
    }

    /**
     * Gives 0 when Config reports no external directory. Otherwise it delegates to
     * getStorageUsedSpace, which already catches its own failures.
     */
    private long getbbkSdCardUsedSpace() {
        String path = Config.GetBBkExternalSdDirectory();
        long sizeBuyte = 0;
        if(path != null && path != ""){
            try{
                sizeBuyte = getStorageUsedSpace(path);
            }catch (Exception e){
                e.printStackTrace();
                sizeBuyte = 0;
            }
        }else {
            sizeBuyte = 0;
        }
        return sizeBuyte;
    }

    /**
     * Same guard as getbbkSdCardUsedSpace, applied to capacity instead of used space.
     */
    private long getbbkSdCardSpace() {
        String path = Config.GetBBkExternalSdDirectory();
        long sizeBuyte = 0;
        if(path != null && path != ""){
            try{
                sizeBuyte = getStorageSpace(path);
            }catch (Exception e){
                e.printStackTrace();
                sizeBuyte = 0;
            }
        }else {
            sizeBuyte = 0;
        }
        return sizeBuyte;
    }

    /**
     * The getSdCard helpers count only files under the external-card prefixes, and the
     * getOutSideSdCard helpers count only the files outside them.
     */
    private long getSdCardMusicSpace() {
        return getStorageMediaSpace(EXTERNAL_MEDIA_TYPE_MUSIC);
    }

    private long getOutSideSdCardMusicSpace() {
        return getOutSidePhoneStorageMediaSpace(EXTERNAL_MEDIA_TYPE_MUSIC);
    }

    private long getSdCardVideoSpace() {
        return getStorageMediaSpace(EXTERNAL_MEDIA_TYPE_VIDEO);
    }

    private long getOutSideSdCardVideoSpace() {
        return getOutSidePhoneStorageMediaSpace(EXTERNAL_MEDIA_TYPE_VIDEO);
    }

    private long getSdCardPictureSpace() {
        return getStorageMediaSpace(EXTERNAL_MEDIA_TYPE_PICTURE);
    }

    private long getOutSideSdCardPictureSpace() {
        return getOutSidePhoneStorageMediaSpace(EXTERNAL_MEDIA_TYPE_PICTURE);
    }

    /**
     * Adds the source file length of every package whose ApplicationInfo carries
     * FLAG_EXTERNAL_STORAGE, logging the running total after each one. Returns -1 without a
     * context.
     */
    private long getSdCardSoftwareSpace() {
        long totalSize = -1;

        if (mContext == null) {
            return totalSize;
        }

        final int flags = 0;

        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(flags);

        totalSize = 0;
        for (PackageInfo packageInfo : installedPackages) {
            String pkgDir = packageInfo.applicationInfo.sourceDir;
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) { //安装到SD上
                File app = new File(pkgDir);
                if (app != null) {
                    totalSize += app.length();
                    LogUtil.logD(TAG, "package = " + pkgDir + ", total = " + totalSize);
                }
            }
        }

        return totalSize;
    }

    //查询外置卡之外的存储空间
    private  long getOutSidePhoneStorageMediaSpace(int MediaType){
        // Sums the size column of rows whose data path is not under the two external-card
        // prefixes. With rows (/storage/sdcard0/Music/a.mp3, 3,000,000) and
        // (/storage/sdcard0/external_sd/b.mp3, 5,000,000), the result is 3,000,000. An unknown
        // code, unmounted external storage or any exception gives -1.
        long totalSize = -1;

        if (mContext == null) {
            return totalSize;
        }

        Uri uri = null;

        ContentResolver cr = mContext.getContentResolver();

        // Internal and external codes map to the same tables here, because the prefix filter below
        // is the same for both.
        switch(MediaType){
            case INTERNAL_MEDIA_TYPE_MUSIC:{
                uri = Audio.Media.EXTERNAL_CONTENT_URI;
            }break;
            case INTERNAL_MEDIA_TYPE_VIDEO:{
                uri = Video.Media.EXTERNAL_CONTENT_URI;
            }break;
            case INTERNAL_MEDIA_TYPE_PICTURE:{
                uri = Images.Media.EXTERNAL_CONTENT_URI;
            }break;
            case EXTERNAL_MEDIA_TYPE_MUSIC:{
                uri = Audio.Media.EXTERNAL_CONTENT_URI;
            }break;
            case EXTERNAL_MEDIA_TYPE_VIDEO:{
                uri = Video.Media.EXTERNAL_CONTENT_URI;
            }break;
            case EXTERNAL_MEDIA_TYPE_PICTURE:{
                uri = Images.Media.EXTERNAL_CONTENT_URI;
            }break;
            default:{
                return totalSize;
            }
        }

        totalSize = 0;
        Cursor cursor = null;
        try {
            // The query runs before the mount check; the finally block closes the cursor on every
            // path.
            cursor = cr.query(uri, QUERY_PROJECTION, null, null, null);
            if (isExternalSdCardMounted()){
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Any exception while iterating, including from a row with no path, makes
                        // the whole result -1 instead of a partial sum.
                        String path = cursor.getString(FILE_PATH_INDEX);

                        //判断外置卡
                        if (path.startsWith("/mnt/sdcard/external_sd") || path.startsWith("/storage/sdcard0/external_sd")) {//外置卡，过虑掉
                        }else{
                            totalSize += cursor.getLong(FILE_SIZE_INDEX);
                        }
                    } while (cursor.moveToNext());
                }
            }else{
                totalSize = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            totalSize = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalSize;
    }

    /**
     * Queries the same tables as getOutSidePhoneStorageMediaSpace, but isExternal flips the prefix
     * filter. Codes 3 to 5 count only paths under /mnt/sdcard/external_sd or
     * /storage/sdcard0/external_sd and need the external storage state to be mounted. Codes 0 to 2
     * count the remaining rows with no mount check. An unknown code or an exception gives -1.
     */
    private long getStorageMediaSpace(int mediaType) {
        long totalSize = -1;

        if (mContext == null) {
            return totalSize;
        }

        Uri uri = null;
        boolean isExternal = false;

        ContentResolver cr = mContext.getContentResolver();

        switch(mediaType){
            case INTERNAL_MEDIA_TYPE_MUSIC:{
                uri = Audio.Media.EXTERNAL_CONTENT_URI;
                isExternal = false;
            }break;
            case INTERNAL_MEDIA_TYPE_VIDEO:{
                uri = Video.Media.EXTERNAL_CONTENT_URI;
                isExternal = false;
            }break;
            case INTERNAL_MEDIA_TYPE_PICTURE:{
                uri = Images.Media.EXTERNAL_CONTENT_URI;
                isExternal = false;
            }break;
            case EXTERNAL_MEDIA_TYPE_MUSIC:{
                uri = Audio.Media.EXTERNAL_CONTENT_URI;
                isExternal = true;
            }break;
            case EXTERNAL_MEDIA_TYPE_VIDEO:{
                uri = Video.Media.EXTERNAL_CONTENT_URI;
                isExternal = true;
            }break;
            case EXTERNAL_MEDIA_TYPE_PICTURE:{
                uri = Images.Media.EXTERNAL_CONTENT_URI;
                isExternal = true;
            }break;
            default:{
                return totalSize;
            }
        }

        totalSize = 0;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, QUERY_PROJECTION, null, null, null);
            // For the external codes, an unmounted state discards the cursor and reports -1 rather
            // than 0.
            if (isExternal) {
                if (isExternalSdCardMounted()){
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String path = cursor.getString(FILE_PATH_INDEX);

                            if (path.startsWith("/mnt/sdcard/external_sd") || path.startsWith("/storage/sdcard0/external_sd")) { //外置卡
                                totalSize += cursor.getLong(FILE_SIZE_INDEX);
                            }

                        } while (cursor.moveToNext());
                    }
                }else{
                    totalSize = -1;
                }
            } else {
                // The internal branch uses the same prefix test with the opposite outcome, so for
                // each row exactly one of the two kinds counts it.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(FILE_PATH_INDEX);

                        if (path.startsWith("/mnt/sdcard/external_sd") || path.startsWith("/storage/sdcard0/external_sd")) {//外置卡，过虑掉
                        }else{
                            totalSize += cursor.getLong(FILE_SIZE_INDEX);
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            totalSize = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return totalSize;
    }

    //BBK IBBK即内置内存和内置外存
    public static boolean isBBKInterCardMounted() {
        // Calling equals on the constant means a null state from Config gives false rather than
        // throwing.
        String status = Config.GetBBkInternalSdState();
        return (Environment.MEDIA_MOUNTED.equals(status));
    }

    //BBK OBBK即外置内存
    public static boolean isBBKExternalSdCardMounted() {
        // Mounted means the Config external state equals Environment.MEDIA_MOUNTED exactly; a null
        // state gives false.
        String status = Config.GetBBkExternalSdState();
        return (Environment.MEDIA_MOUNTED.equals(status));
    }
}
