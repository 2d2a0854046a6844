/*
 * Collects device statistics for display: total and available RAM, internal storage of the data
 * partition, CPU model, core count and clock speeds, and the numbers of contacts and SMS/MMS
 * messages. Raw readings come from /proc and /sys files, a cat subprocess, StatFs, ActivityManager
 * and content-provider queries, then pass through formatters: formatRamSize rounds KB totals to
 * marketed sizes, formatSize scales by 1024 steps and K2G turns kHz into GHz text. Most readers
 * catch their failures and return a fallback such as null, "unknown", 0 or 1 instead of throwing.
 * No instance state beyond the log tag is read, so calls can come in any order.
 */
package com.vivo.PCTools.storage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.PCTools.sms.SmsUris;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class DeviceInfo {
    /**
     * Log tag used only by getTotalMemory.
     */
    private String tag = "PhoneInfo";

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("level", 0);
        }

    };

    /**
     * 格式化运行内存大小字符串（输入单位KB）
     */
    public String formatRamSize(long ramSize) {
        String unit = null;
        float newRamSize = 0;
        DecimalFormat decimalFormat = null;

        if (ramSize >= 1024 * 1024) {
            unit = "GB";
            newRamSize = (float) Math.ceil(ramSize / 1024.0 / 1024.0);
        } else {
            newRamSize = (float) Math.ceil(ramSize / 1024.0);
            if (newRamSize < 1024 && newRamSize > 512) {
                unit = "GB";
                newRamSize = 1;
            } else if (newRamSize <= 512 && newRamSize > 256) {
                unit = "MB";
                newRamSize = 512;
            } else {
                unit = "MB";
                newRamSize = 256;
            }
        }

        decimalFormat = new DecimalFormat("#0");
        StringBuilder resultBuffer = new StringBuilder(decimalFormat.format(newRamSize));
        if (unit != null) {
            resultBuffer.append(unit);
        }
        return resultBuffer.toString();
    }

    /**
     * 格式化存储大小字符串
     */
    public String formatSize(long ramSize) {
        String unit = null;
        float newRamSize = 0;
        DecimalFormat decimalFormat = null;
        int divisor = 1024;

        if (ramSize >= divisor) { // 如果大于等于1024
            unit = "MB";
            newRamSize = (int) (ramSize / divisor);
            if (newRamSize >= divisor) { // 如果大于等于1024*1024
                unit = "GB";
                newRamSize = newRamSize / divisor;
            }

            if (newRamSize >= divisor) { // 如果大于等于1024*1024*1024
                unit = "TB";
                newRamSize = newRamSize / divisor;
            }
        } else {// 如果小于1024
            newRamSize = (int) ramSize;
        }

        decimalFormat = new DecimalFormat("#0");
        StringBuilder resultBuffer = new StringBuilder(decimalFormat.format(newRamSize));

        if (unit != null) {
            resultBuffer.append(unit);
        }

        return resultBuffer.toString();
    }

    /*
     * 系统运行内存
     */
    public String getTotalMemory() throws IOException {
        // The first line of meminfo is expected to look like "MemTotal:  3800000 kB", so after
        // splitting on whitespace the number sits at index 1.
        String str1 = "/proc/meminfo"; // 系统内存信息文件
        String str2;
        String result = null;
        String[] arrayOfString;
        long initial_memory = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader(str1);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            str2 = localBufferedReader.readLine(); // 读取meminfo第一行，系统总内存大小

            if (str2 != null) {
                Log.i(tag, "---" + str2);
                // 获得系统总内存，单位KB
                if (str2.startsWith("MemTotal")) {
                    arrayOfString = str2.split("\\s+");
                    result = arrayOfString[1];
                    // The KB value passes through int before being widened back to long for
                    // formatRamSize.
                    initial_memory = Long.valueOf(result).intValue();
                    result = formatRamSize(initial_memory);
                }
            }
        } catch (Throwable e) {
            // 出错时返回已得到的值
        } finally {
            if (localBufferedReader != null) {
                localBufferedReader.close();
            }
        }

        return result;
    }

    /**
     * 将kHz单位的频率字符串格式化为GHz,例如
     * 697600--->0.7GHz,1800000--->1.8GHz
     *
     * @param freqInMhzStr 频率字符串，单位kHz
     */
    public static String K2G(String freqInMhzStr) {
        String ret = "";
        DecimalFormat decimalFormat = null;
        double freqInMhz = 0;
        if (TextUtils.isEmpty(freqInMhzStr)) {
            ret = "unknown";
        } else {
            // Dividing kHz by one million gives GHz, e.g. 1800000 becomes 1.8.
            freqInMhz = Double.valueOf(freqInMhzStr) / 1000000d;
            decimalFormat = new DecimalFormat("#0.#");
            // When the platform string from the util DeviceInfo class contains "8996", "#0.0#"
            // keeps one or two decimals, so 2150400 kHz prints as "2.15GHz" instead of "2.2GHz".
            if (com.vivo.PCTools.util.DeviceInfo.platform.indexOf("8996") != -1) {
                decimalFormat = new DecimalFormat("#0.0#");
            }
            ret = decimalFormat.format(freqInMhz) + "GHz";
        }
        return ret;
    }

    /**
     * 获取当前CPU频率
     * /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq
     */
    public static String getCurCpuFreq() {
        // Reads only cpu0's current frequency; any read failure is turned into an empty string
        // below, so K2G returns "unknown".
        String result = "N/A";
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            try {
                String text = br.readLine();
                result = text.trim();
            } finally {
                br.close();
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            result = "N/A";
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = "N/A";
        }
        return K2G("N/A".equals(result) ? "" : result);
    }

    /**
     * Tries the static getMaxCpuRate of android.util.FtCpuInfo by reflection, since invoke gets a
     * null receiver. A missing class or method, a non-Long result or a rate of 0 all fall through
     * to the per-core /sys scan. The GHz text is returned with two trailing spaces, and if the
     * scan also finds nothing it is "0GHz".
     */
    public static String getMaxCpuFreq() {
        long rate = 0;
        try {
            Method m = Class.forName("android.util.FtCpuInfo").getMethod("getMaxCpuRate");
            Object cpuRate = m.invoke(null);
            rate = (Long) cpuRate;
            if (rate == 0) {
                throw new Exception();
            }
            LogUtil.logD("getMaxCpuFreq", "rate:" + rate);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logD("getMaxCpuFreq", "getMaxCpuFreqCompatibale");
            rate = getMaxCpuFreqCompatibale();
        }
        return K2G(String.valueOf(rate)) + "  ";
    }

    /**
     * Runs cat on each core's cpuinfo_max_freq from cpu0 up to getNumCores()-1 and keeps the
     * largest kHz value. Output is read in 24-byte chunks and joined before parsing. Cores whose
     * read fails, prints nothing or does not parse are skipped, so the result is 0 when none
     * succeed.
     */
    public static int getMaxCpuFreqCompatibale() {
        int result = 0;
        int cpuCount = getNumCores();
        for (int i = 0; i < cpuCount; i++) {
            String result2 = "";
            Log.d("CUP core Freq", "core i:" + i);
            String cmd = "/sys/devices/system/cpu/cpu"
                    + i
                    + "/cpufreq/cpuinfo_max_freq";
            Process process = null;
            try {
                ProcessBuilder cmdbuilder = new ProcessBuilder(new String[]{"/system/bin/cat", cmd});
                process = cmdbuilder.start();
                InputStream in = process.getInputStream();
                byte[] re = new byte[24];
                int read;
                while ((read = in.read(re)) != -1) {
                    result2 = result2 + new String(re, 0, read);
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                result2 = "N/A";
            } finally {
                if (process != null) {
                    // Destroying the process after each core keeps one cat child from outliving
                    // its loop pass.
                    process.destroy();
                }
            }
            Log.d("CUP core Freq", result2);
            if (result2.equals("N/A") || result2.trim().length() == 0) {
                continue;
            }
            try {
                int maxFreq = Integer.parseInt(result2.trim());
                if (maxFreq > result) {
                    result = maxFreq;
                }
            } catch (NumberFormatException e) {
                Log.d("CUP core Freq", "Formate error:" + result2);
            }

        }
        return result;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 1 if failed to get result
     */
    public static int getNumCores() {
        // Pattern.matches needs the whole name to match, so directories like cpu0 and cpu12 count
        // while cpufreq and cpuidle do not.
        class CpuCoreFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a one or two digit number
                if (Pattern.matches("cpu[0-9]{1,2}", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // 列出所有的CPU目录
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // 获取所有的子文件作为数组返回
            File[] files = dir.listFiles(new CpuCoreFilter());

            // listFiles gives null when the directory cannot be listed, and the resulting
            // NullPointerException is caught below so the method returns 1.
            return files.length;
        } catch (Exception e) {
            // 如果读不到，默认是 1
            return 1;
        }
    }

    /**
     * 获取系统可用内存
     */
    public long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Value is in bytes, unlike the KB figures read from meminfo.
        return mi.availMem;
    }

    /**
     * Returns a one-element array holding the first line of /proc/cpuinfo minus its first two
     * whitespace-separated tokens, the field name and the colon, with the remaining words joined
     * by single trailing spaces. On an IOException the element stays an empty string.
     */
    public String[] getCpuInfo() {
        String str1 = "/proc/cpuinfo";
        String str2 = "";
        String[] cpuInfo = {
                ""
        };
        String[] arrayOfString;
        try {
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            str2 = localBufferedReader.readLine();
            arrayOfString = str2.split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            localBufferedReader.close();
        } catch (IOException e) {
        }
        return cpuInfo;
    }

    // 获取手机ROM内存大小，包括总容量和剩余可用容量
    public long[] getRomMemroy() {
        long[] romInfo = new long[2];
        // Total rom memory
        romInfo[0] = getTotalInternalMemorySize();
        // Available rom memory
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Available blocks rather than free blocks, so space reserved for the system is excluded.
        romInfo[1] = blockSize * availableBlocks;
        return romInfo;
    }

    public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取联系人数量
     *
     * @param context
     * @return 联系人数量，失败时为0
     */
    public static int getContactCount(Context context) {
        int contactNum = 0;
        Cursor cursor = null;
        try {
            //取得contacts唯一的内容提供者ContentProvider
            ContentResolver cr = context.getContentResolver();
            //ContactsContract.Contacts代表联系人的主数据表，处理聚合联系人的所有信息，也是最常用的一张表
            Uri uri = Contacts.CONTENT_URI;
            // 查询联系人表，返回一个Cursor
            cursor = cr.query(uri, new String[]{
                    Contacts._ID, // 保存联系人的id
            }, null, null, null);

            if (cursor != null) {
                contactNum = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactNum;
    }

    /**
     * get sms and mms count
     * @param context
     * @return
     */
    public static int getSmsMmsCount(Context context) {
        int smsMmsCount = 0;
        Cursor cursorSmsAll = null;
        Cursor cursorMmsAll = null;
        try {
            cursorSmsAll = context.getContentResolver().query(SmsUris.smsUri, new String[]{ BaseColumns._ID }, null, null, null);
            cursorMmsAll = context.getContentResolver().query(SmsUris.mmsUri, new String[]{ BaseColumns._ID }, null, null, null);
            // A total is reported only when both queries return a cursor; if either is null the
            // result stays 0 even when the other has rows.
            if (cursorSmsAll != null && cursorMmsAll != null) {
                smsMmsCount = cursorSmsAll.getCount() + cursorMmsAll.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorSmsAll != null)
                cursorSmsAll.close();
            if (cursorMmsAll != null)
                cursorMmsAll.close();
        }
        return smsMmsCount;
    }
}
