/*
 * Builds the JSON description of the phone that backup and restore hand to the PC. It has a flat
 * object of build, version and identity values, plus a count for each kind of data the phone
 * holds. phoneinfo puts the deviceinfo object under phone and an array under counter. That array
 * is filled by independent ContentResolver queries, each adding an {id, count, name} entry only
 * when its cursor is non-null. Some categories depend on device or API checks, and the last entry
 * lists user-installed apps. docMimeTypes and buildDocSelection supply the filter for the document
 * count.
 */
package com.vivo.PCTools.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vivo.PCTools.BookMark.BookMarkUri;
import com.vivo.PCTools.R;
import com.vivo.PCTools.telephony.ImeiUtil;
import com.vivo.PCTools.notes.NotesUtils;
import com.vivo.PCTools.theme.ThemeDbContract;
import com.vivo.PCTools.util.Base64Utils;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.Md5Utils;
import com.vivo.PCTools.util.StorageManagerWrapper;
import com.vivo.PCTools.util.VersionUtil;
import com.vivo.vcalendar.CalendarContract;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Silences deprecation warnings for the whole class; Build.CPU_ABI and Build.CPU_ABI2, read below,
 * are deprecated fields.
 */
@SuppressWarnings("deprecation")
public class PhoneInfoCollector {
    /**
     * Filled once, at class initialization, by the instance-initializer block of an anonymous
     * HashSet subclass. serialVersionUID is declared because that subclass inherits HashSet's
     * Serializable.
     */
    public static final HashSet<String> docMimeTypes = new HashSet<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("application/msword");
            add("application/mspowerpoint");
            add("application/msexcel");
            // Lookups return null for unmapped extensions and HashSet keeps that null; results equal
            // to the literals above collapse into one entry.
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"));
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"));
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"));
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"));
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"));
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"));
            add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"));
        }
    };

    public static String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iterator = docMimeTypes.iterator();
        // Example: for the set {a, b} the loop builds "((mime_type='a') OR (mime_type='b') OR ".
        // The trim and append below turn it into "((mime_type='a') OR (mime_type='b')) AND (_size
        // != 0)". Iteration order does not matter for OR.
        selection.append('(');
        String mimeType;

        while (iterator.hasNext()) {
            mimeType = iterator.next();
            // A null set entry is concatenated as the text null, giving mime_type='null'.
            selection.append("(mime_type='" + mimeType + "') OR ");
        }
        // 去掉最后一个多余的 " OR "
        selection.delete(selection.lastIndexOf(")") + 1, selection.length());
        // This closes the group opened above and excludes zero-byte files. The set always holds
        // the three literal types, so there is a ")" for the trim to find.
        selection.append(") AND (_size != 0)");

        return selection.toString();
    }

    public static String createPhonekey(Context context) {
        // Combines Build.MODEL, a fixed marker and the IMEI from ImeiUtil, Base64-encodes the
        // result and passes it to Md5Utils.computeMDFive. No time or random value enters the
        // input.
        return Md5Utils.computeMDFive(Base64Utils.getBase64(Build.MODEL + "#PHONE_KEY_SALT#" + ImeiUtil.getImei(context)));
    }

    public static JsonObject deviceinfo(Context context) {
        // Names with dots, such as version.android, are single flat keys, not nested objects.
        // createTime and elapsedtime change on every call, so two results from one phone differ in
        // those keys.
        JsonObject phoneinfo = new JsonObject();
        phoneinfo.addProperty("bootloader", Build.BOOTLOADER);                                            // Bootloader版本
        phoneinfo.addProperty("brand", Build.BRAND);                                                      // 厂商
        phoneinfo.addProperty("imei", ImeiUtil.getImei(context));                                         // 手机IMEI号
        phoneinfo.addProperty("cpu_abi", Build.CPU_ABI);                                                  // CPU指令集
        phoneinfo.addProperty("cpu_abi2", Build.CPU_ABI2);                                                // 第二CPU指令集
        phoneinfo.addProperty("device", Build.DEVICE);                                                    // 设备参数
        phoneinfo.addProperty("board", Build.BOARD);                                                      // Board型号
        phoneinfo.addProperty("hardware", Build.HARDWARE);                                                // Hardware型号
        phoneinfo.addProperty("host", Build.HOST);                                                        // HOST
        phoneinfo.addProperty("id", Build.ID);                                                            // Id
        phoneinfo.addProperty("manufacturer", Build.MANUFACTURER);                                        // 制造商
        phoneinfo.addProperty("model", Build.MODEL);                                                      // 型号
        phoneinfo.addProperty("product", Build.PRODUCT);                                                  // 产品名
        phoneinfo.addProperty("createTime", System.currentTimeMillis());                                  // 当前时间
        phoneinfo.addProperty("sdk_int", Build.VERSION.SDK_INT);                                          //sdk_int

        phoneinfo.addProperty("version.android", Build.VERSION.RELEASE);                                  // 安卓系统版本
        phoneinfo.addProperty("version.vivo", DeviceInfo.innerVersion);                                   // vivo系统版本
        phoneinfo.addProperty("version.kernel", System.getProperty("os.version"));                        // 内核版本
        phoneinfo.addProperty("version.rom", DeviceInfo.romVersion);                                      // Rom版本
        // 1 only when isSupported holds, that is, below API level 23.
        phoneinfo.addProperty("version.pcservice", BackupRestoreManager.getInstance().isSupported() ? 1 : 0);                                             // 是否支持PC服务

        phoneinfo.addProperty("codename", Build.VERSION.CODENAME);                                        // 版本代号
        phoneinfo.addProperty("gemini_support", DeviceInfo.dualSim);                                      // 是否双卡
        phoneinfo.addProperty("elapsedtime", SystemClock.elapsedRealtime());                              // 开机至今时间
        phoneinfo.addProperty("versionCode", DeviceInfo.getVerCode(context, "com.vivo.PCTools"));       // 手机助手版本号
        // True only when the state string equals MEDIA_MOUNTED, so read-only media gives false.
        phoneinfo.addProperty("ExternalStorageState", Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())); // 是否有SD卡
        phoneinfo.addProperty("key", createPhonekey(context));                                            // 生成的固定Key

        return phoneinfo;
    }

    public static String phoneinfo(Context context) {

        JsonObject pcinfo = new JsonObject();
        JsonArray app_array = new JsonArray();

        // deviceinfo runs first, so createTime is taken before any of the count queries.
        JsonObject deviceInfo = deviceinfo(context);
        pcinfo.add("phone", deviceInfo);



        /*
         *获取联系人实体数目
         */
        {
            // The encrypt parameter is passed to the contacts provider as given. Wherever a
            // projection is set, only the id column is requested, since only getCount is used.
            Cursor c = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI.buildUpon().appendQueryParameter("encrypt", "<=2").build(),
                    new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "contact");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_contact));
                app_array.add(obj);
                c.close();
            }
        }

        /*
         * 获取通话记录实体数目
         */
        {
            // The all_type=true parameter is passed to the call log provider unchanged.
            Cursor c = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("all_type", "true").build(),
                    new String[]{CallLog.Calls._ID}, null, null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "calllog");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_calllog));
                app_array.add(obj);
                c.close();
            }
        }

        /*
         * 获取短消息实体数目
         */
        {
            // Rows whose type column is 3 are left out of the SMS count.
            String selection = "type <> 3";
            Uri.Builder builder = Uri.parse("content://sms/").buildUpon()
                    .appendQueryParameter("simple", "true").appendQueryParameter("querytype", "all");
            Cursor c = context.getContentResolver().query(builder.build(), new String[]{"_id"}, selection, null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "sms");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_sms));
                app_array.add(obj);
                c.close();
            }
        }

        /*
         * 获取彩信实体数目
         */
        if (DeviceInfo.isBbk) {
            // MMS is counted only when DeviceInfo.isBbk is set, and only rows with m_type 128 or
            // 132 count.
            String selection = "m_type = 132 OR m_type = 128";
            Uri.Builder builder = Uri.parse("content://mms/").buildUpon()
                    .appendQueryParameter("simple", "true").appendQueryParameter("querytype", "all");
            Cursor cursor = context.getContentResolver().query(builder.build(), new String[]{"_id"}, selection, null, null);
            if (cursor != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "mms");
                obj.addProperty("count", cursor.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_mms));
                app_array.add(obj);
                cursor.close();
            }
        }

        /*
         * Calendar数目
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Runs only on API 14 or later. The URI comes from
            // com.vivo.vcalendar.CalendarContract, not the platform class.
            Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"_id"}, null, null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "calendar");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_calendar));
                app_array.add(obj);
                c.close();
            }
        }

        /*
         * 获取收藏夹条目数
         */
        {
            String selection = "folder = 0";
            Uri uri;
            // A positive version code for com.vivo.browser selects its bookmark URI; otherwise
            // BookMarkUri.BROWSER_URI is used. Only rows with folder = 0 are counted.
            if (DeviceInfo.getVerCode(context, "com.vivo.browser") > 0) {
                uri = BookMarkUri.VIVO_BROWSER_URI;
            } else {
                uri = BookMarkUri.BROWSER_URI;
            }
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection, null, null);
            if (cursor != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "bookmark");
                obj.addProperty("count", cursor.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_bookmark));
                app_array.add(obj);
                cursor.close();
            }
        }

        /*
         * 获取电子记事条目数
         */
        {
            int verNote = DeviceInfo.getVerCode(context, "com.android.notes");
            String nameNote = DeviceInfo.getVerName(context, "com.android.notes");
            Log.d("MyPhone", "verNote = " + verNote + ", nameNote = " + nameNote);
            // If VersionUtil ranks the notes version name at or above 2.0, for example 2.1, rows
            // whose dirty column is 2 are left out. For lower names the selection is null and
            // every row counts. This entry also carries the notes app's versionCode and
            // versionName.
            String selection = VersionUtil.compareWithVersion(nameNote, "2.0") >= 0 ? "dirty!=2" : null;
            Cursor c = context.getContentResolver().query(
                    NotesUtils.NoteColumns.CONTENT_URI,
                    new String[]{"_id"},
                    selection, null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "note");
                obj.addProperty("count", c.getCount());
                obj.addProperty("versionCode", verNote);
                obj.addProperty("versionName", nameNote);
                obj.addProperty("name", context.getString(R.string.br_app_note));
                app_array.add(obj);
                c.close();
            }
        }

        // Themes are counted only when DeviceInfo.isBbk is set, the ROM version starts with rom
        // and StorageManagerWrapper reports internal storage mounted.
        if (DeviceInfo.isBbk && DeviceInfo.romVersion.startsWith("rom")
                && StorageManagerWrapper.getInstance(context.getSystemService(Context.STORAGE_SERVICE)).innerStorageMounted()) {
            /*
             * 获取主题个数 -Begin-
             */
            try {
                // Any exception here is printed and drops only the theme entry, leaving the other
                // categories unaffected. The null projection asks for every column, though only
                // the count is used.
                Cursor c = context
                        .getContentResolver()
                        .query(ThemeDbContract.CURRENT_URI, null, null, null,
                                null);
                if (c != null) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("id", "theme");
                    obj.addProperty("count", c.getCount());
                    obj.addProperty("name", context.getString(R.string.br_app_theme));
                    app_array.add(obj);
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /* Theme -END- */
        }

        /*
         * 获取图片实体数目
         */
        {
            // Counts every row in the external images table, with no selection.
            Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                    null, null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "image");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_image));
                app_array.add(obj);
                c.close();
            }
        }

        /*
         * 获取音乐实体数目
         */
        {
            // Only audio rows whose is_music column is 1 are counted.
            Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC
                    + "=1", null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "music");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_music));
                app_array.add(obj);
                c.close();
            }

        }

        /*
         * 获取视频实体数目
         */
        {
            Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, null,
                    null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "video");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_video));
                app_array.add(obj);
                c.close();
            }
        }

        /*
         * 获取文档实体数目
         */
        {
            Uri baseUri = Uri.parse("content://media/external/file");
            // Queries the media files table with buildDocSelection, so only non-empty files of the
            // listed MIME types count.
            Cursor c = context.getContentResolver().query(baseUri, new String[]{"_id"}, buildDocSelection(), null, null);
            if (c != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", "document");
                obj.addProperty("count", c.getCount());
                obj.addProperty("name", context.getString(R.string.br_app_document));
                app_array.add(obj);
                c.close();
            }
        }

        {
            JsonArray applist = new JsonArray();
            // This app's own package is skipped. Of the rest, only packages without FLAG_SYSTEM go
            // into the list, so updated system apps, which keep that flag, are left out too.
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                if (info.packageName.equals(context.getPackageName())) {
                    continue;
                }

                JsonObject obj = new JsonObject();
                obj.addProperty("id", info.packageName);
                // The label is resolved for each package that is not skipped, including system
                // ones dropped just below.
                obj.addProperty("name", context.getPackageManager().getApplicationLabel(info).toString());
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    applist.add(obj);
                }
            }
            // Unlike the cursor-based entries, thirdapp is always added. Its count equals the list
            // size and is 0 when no package qualifies.
            JsonObject obj = new JsonObject();
            obj.addProperty("id", "thirdapp");
            obj.addProperty("name", context.getString(R.string.br_app_thirdapp));
            obj.addProperty("count", applist.size());
            obj.add("list", applist);
            app_array.add(obj);

        }
        pcinfo.add("counter", app_array);


        Gson gson = new Gson();
        // Gson's default settings write the tree as one compact JSON string.
        return gson.toJson(pcinfo);
    }
}
