package com.vivo.PCTools.PcFtpRemote;

import android.content.Context;
import android.os.StatFs;

import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

/**
 * Size of the removable SD card, the first mounted external volume. Both sizes stay 0 when no
 * card is mounted or its file system cannot be read.
 */
public class SdCardHelper {

    public static class SdCardInfo {
        public long totalSize;
        public long freeSize;
    }

    public static SdCardInfo getSDCardInfo(Context context) {
        SdCardInfo info = new SdCardInfo();
        String path = DeviceInfo.GetExterSDPath(context);
        if (path != null) {
            try {
                StatFs stat = new StatFs(path);
                info.totalSize = stat.getBlockCountLong() * stat.getBlockSizeLong();
                info.freeSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } catch (Exception e) {
                LogUtil.logE("SdCardHelper", e);
            }
        }
        return info;
    }
}
