/*
 * Holds process-wide state for the transfer feature in an Application subclass: a static instance
 * set in onCreate, emoji key-to-drawable tables, storage folder paths, and in-memory registries of
 * online peers, avatar bitmaps and paths, last-message previews, groups, group members and unread
 * contacts. onCreate builds the static maps, calls initParam to create the per-instance
 * collections, fills the emoji tables, creates folders under the storage root chosen by getPath,
 * prepares the share-screen notification and reads persisted settings through AppConfig. The
 * add/get/remove methods use collections created in onCreate or initParam, so they need onCreate
 * to have run first. Settings are string properties in AppConfig, and an empty value falls back to
 * a default; disk and object caches are files in the app's private files directory.
 */
package com.vivo.transfer;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.vivo.PCTools.R;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.PCTools.MainActivity.UsbConnectActivity;
import com.vivo.PCTools.MainActivity.WifiConnectActivity;
import com.vivo.transfer.entity.GroupInfo;
import com.vivo.transfer.entity.GroupMembers;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.entity.NearByPeople;
import com.vivo.transfer.update.AppException;
import com.vivo.transfer.update.StringUtils;
import com.vivo.PCTools.update.AppConfig;
import com.vivo.transfer.util.FileUtil;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * 程序启动时始终执行
 */

public class BaseApplication extends com.vivo.PCTools.BaseApplication {

    /**
     * Set in onCreate only while still null; getPath dereferences it through getInstance, so
     * getPath needs onCreate to have run first.
     */
    private static BaseApplication instance;
    /**
     * Maps bracketed keys such as "[zem1]" to drawable resource ids looked up by name in onCreate;
     * allEmojiKeys lists every key, all zem keys first and then all zemoji keys.
     */
    public static Map emojiResIds;
    public static List allEmojiKeys;

    /**
     * Filled in onCreate: zemKeys gets the 63 keys [zem1] to [zem63], and zemojiKeys gets the 58
     * keys [zemoji1] to [zemoji58].
     */
    public static List zemKeys;
    public static List zemojiKeys;

    /**
     * Root folder "<storage>/Assistant" built by createFilePath; it stays null when getPath
     * returns null.
     */
    public static String assistantPath;
    public static String avatarPath;

    /**
     * Set by createFilePath from string resources under assistantPath; cacheDirPath and
     * filesDirPath are set in onCreate and end with "/", so a file name can be appended directly.
     */
    public static String capturePath;
    public static String filePath;
    public static String imagePath;
    public static String voicePath;
    public static String cacheDirPath;
    public static String filesDirPath;

    private WifiManager wifiManager;


    /**
     * Created in onCreate with initial capacity 15 and reached only through getUserSession.
     */
    private HashMap userSession;
    /**
     * Both static maps are replaced with new empty maps in every onCreate.
     */
    public static HashMap pendingMap;
    public static HashMap cacheMap;
    /**
     * Values are SoftReference wrappers, so the garbage collector can reclaim avatar bitmaps under
     * memory pressure; a caller must check the reference's referent for null.
     */
    private Map avatarCache;
    /**
     * LinkedHashMap created in initOnlineUserMap, so iteration follows the order in which users
     * were first added.
     */
    private HashMap onlineUserMap;//设备上线缓存列表
    private HashMap lastMsgCache;
    private ArrayList groupList;
    private ArrayList groupMembers;
    /**
     * Recreated together with onlineUserMap in initOnlineUserMap, and also keeps insertion order.
     */
    private HashMap avatorImeiMap;//保存头像路径名称和用户上线发来的。
    private ArrayList unReadPeople;//未读消息联系人列表
    /**
     * Both static flags are set to true in onCreate.
     */
    private static boolean soundFlag;
    private static boolean vibrateFlag;
    private String groupName;
    private String groupImei;
    private String groupIP;
    private static boolean clientFlag;//是否为客服端登录
    private boolean loginFlag;
    /**
     * Reset to 0 by cleanLoginInfo.
     */
    private int loginStatus;//0：未登录 1:已登录
    private Notification shareNotification;
    /**
     * Stays null until initShareNotify runs in onCreate; showShareScreenNotification and
     * dismissShareNotify dereference it.
     */
    private NotificationManager notificationManager = null;
    /**
     * Start empty and get their text from resources in initNotifyText.
     */
    private String shareTicker = "";
    private String shareContentTitle = "";
    private String shareContentText = "";
    //存储空间的位置
    private static String storagePositionKey = "storage_position";
    private String saveImagePath; //图片保存路径
    //	mywmParams定义LayoutParams对象
    private WindowManager.LayoutParams mywmParams = new WindowManager.LayoutParams();
    /**
     * A Hashtable, so its methods are synchronized, and a put with a null key or null value throws
     * NullPointerException.
     */
    private Hashtable memCache = new Hashtable();
    /**
     * Starts as STOP until setAppState changes it.
     */
    private AppState appState = AppState.STOP;
    /**
     * The two setters below keep at most one of these two activity references non-null.
     */
    private UsbConnectActivity usbConnectActivity = null;
    private WifiConnectActivity wifiConnectActivity = null;
    /**
     * Created when the class loads rather than in onCreate, and filled only by SavePath.
     */
    public static HashMap savedPaths = new HashMap();
    public boolean recovering = false;
    public boolean showNotify = false;
    public boolean isConnected = false;
    public boolean pcHelperConnected = false;//当前手机小助手pc助手是否连接上
    public static Dialog alertAuthorDialog = null;


    /**
     * Returns null until onCreate has stored the first instance.
     */
    public static BaseApplication getInstance() {
        return instance;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("BaseApplication", "onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("BaseApplication", "onTerminate");
    }

    public HashMap getUserSession() {
        return userSession;
    }

    /**
     * Replaces all five registries with new empty collections, so calling it again discards every
     * online user, avatar path, unread contact, last message, group and member.
     */
    public void initParam() {
        initOnlineUserMap();
        initUnReadMessages();
        initLastMsgCache();
        initGroupList();
        initmGroupMembers();
    }

    /**
     * Resets the online-user map and the avatar-path map together, so the two stay in step.
     */
    public void initOnlineUserMap() {
        onlineUserMap = new LinkedHashMap();
        avatorImeiMap = new LinkedHashMap();
    }

    /**
     * Resolves the storage root with getPath, appends "Assistant", builds five subfolder paths
     * from string resources and creates any subfolder that does not exist yet. An exception is
     * only logged, so onCreate continues, and paths assigned before the failure keep their values.
     */
    public void createFilePath() {
        try {
            assistantPath = getPath();
            // No storage mounted (MainActivity tells the user so): no folders, rather than a
            // relative "null/Assistant".
            if (assistantPath == null)
                return;
            assistantPath = assistantPath + File.separator + "Assistant";
            filePath = assistantPath + File.separator + getResources().getString(
                    R.string.path_file);
            imagePath = assistantPath + File.separator + getResources().getString(
                    R.string.path_image);
            voicePath = assistantPath + File.separator + getResources().getString(
                    R.string.path_voice);
            avatarPath = assistantPath + File.separator + getResources().getString(
                    R.string.path_avator);
            capturePath = assistantPath + File.separator + getResources().getString(
                    R.string.path_capture);
            if (!FileUtil.isFileExists(filePath))
                FileUtil.createDirFile(filePath);
            if (!FileUtil.isFileExists(imagePath))
                FileUtil.createDirFile(imagePath);
            if (!FileUtil.isFileExists(voicePath))
                FileUtil.createDirFile(voicePath);
            if (!FileUtil.isFileExists(avatarPath))
                FileUtil.createDirFile(avatarPath);
            if (!FileUtil.isFileExists(capturePath))
                FileUtil.createDirFile(capturePath);
        } catch (Exception e) {
            Log.d("com.vivo.transfer.BaseApplication", "create file path " + e.getMessage());
        }
    }

    /**
     * 添加联系人头像的BitMap对象
     *
     * @param imeNum
     * @param bitmap
     */
    public void addAvatarCache(String imeNum, Bitmap bitmap) {
        // A later call with the same key replaces the earlier reference.
        avatarCache.put(imeNum, new SoftReference(bitmap));
    }

    /**
     * 获取联系人头像的BitMap对象
     *
     * @param imeNum
     * @return
     */
    public Reference getAvatarCache(String imeNum) {
        // Returns null when no entry exists; a returned reference may still have a cleared
        // referent.
        return (Reference) avatarCache.get(imeNum);
    }


    public void removeAvatarCache(String ime) {
        avatarCache.remove(ime);
    }

    public Map getAvatarCache() {
        return avatarCache;
    }

    /**
     * 添加联系人头像存储路径
     *
     * @param ime
     * @param path
     */
    public void addAvator(String ime, String path) {
        avatorImeiMap.put(ime, path);
    }

    /**
     * 根据IMEI获取联系人头像存储路径
     *
     * @param ime
     * @return
     */
    public String GetAvatorByImei(String ime) {
        return (String) avatorImeiMap.get(ime);
    }

    /**
     * 移除上线联系人头像路径
     *
     * @param ime
     * @param flag 1移除单个，0清除所有
     */
    public void removeAvatorImei(String ime, int flag) {
        // flag 1 removes one entry and flag 0 clears the map; any other value changes nothing.
        if (flag == 1) {
            avatorImeiMap.remove(ime);
        } else if (flag == 0) {
            avatorImeiMap.clear();
        }
    }

    public void addOnlineUser(String ime, NearByPeople user) {
        onlineUserMap.put(ime, user);
    }

    public NearByPeople getOnlineUser(String ime) {
        return (NearByPeople) onlineUserMap.get(ime);
    }

    /**
     * Same flag rule as removeAvatorImei: 1 removes one user, 0 clears all, and anything else does
     * nothing.
     */
    public void removeOnlineUser(String ime, int flag) {
        if (flag == 1) {
            onlineUserMap.remove(ime);
        } else if (flag == 0) {
            onlineUserMap.clear();
        }
    }

    public HashMap getOnlineUserMap() {
        return onlineUserMap;
    }


    public HashMap getAvatorImeiMaps() {
        return avatorImeiMap;
    }


    /**
     * 初始化最后一条消息缓存
     */

    public void initLastMsgCache() {
        lastMsgCache = new HashMap();
    }

    /**
     * Stores a one-line preview keyed by ime. File, image and voice messages get a tag prefix; for
     * example, an IMAGE message with content "a.jpg" stores "<IMAGE>: a.jpg", and a text message
     * stores its content unchanged.
     */
    public void addLastMsgCache(String ime, Message msg) {
        StringBuffer sb = new StringBuffer();
        switch (msg.getContentType()) {
            case FILE:
                sb.append("<FILE>: ").append(msg.getMsgContent());
                break;
            case IMAGE:
                sb.append("<IMAGE>: ").append(msg.getMsgContent());
                break;
            case VOICE:
                sb.append("<VOICE>: ").append(msg.getMsgContent());
                break;
            default:
                sb.append(msg.getMsgContent());
        }
        // An empty content gets a trailing space, so a text message with empty content stores " "
        // rather than an empty string; getMsgContent must not be null, because isEmpty is called
        // on it.
        if (msg.getMsgContent().isEmpty()) {
            sb.append(" ");
        }
        lastMsgCache.put(ime, sb.toString());
    }

    public String getLastMsgCache(String ime) {
        return (String) lastMsgCache.get(ime);
    }

    public void removeLastMsgCache(String ime) {
        lastMsgCache.remove(ime);
    }

    public void initUnReadMessages() {
        unReadPeople = new ArrayList();
    }

    public void initGroupList() {
        groupList = new ArrayList();
    }

    public ArrayList getGroupList() {
        return groupList;
    }

    /**
     * Duplicates are judged by GroupInfo.equals through contains, so an equal group is not added a
     * second time.
     */
    public void addNewGroup(GroupInfo group) {
        if (!groupList.contains(group))
            groupList.add(group);
    }

    public int getGroupListSize() {
        return groupList.size();
    }

    /**
     * Removes only the first element equal to group; a missing group leaves the list unchanged.
     */
    public void removeGroup(GroupInfo group) {
        if (groupList.contains(group))
            groupList.remove(group);
    }

    public void initmGroupMembers() {
        groupMembers = new ArrayList();
    }

    public ArrayList getGroupMembers() {
        return groupMembers;
    }

    /**
     * Same equals-based duplicate check as addNewGroup.
     */
    public void addNewGroupMembers(GroupMembers member) {
        if (!groupMembers.contains(member))
            groupMembers.add(member);
    }

    public int getGroupMemebersListSize() {
        return groupMembers.size();
    }

    public void removeGroupMember(GroupMembers member) {
        if (groupMembers.contains(member))
            groupMembers.remove(member);
    }

    /**
     * Adds a contact only if no equal NearByPeople is already in the list, so each contact appears
     * at most once.
     */
    public void addUnReadPeople(NearByPeople people) {
        Log.i("BaseActivity", "进入到 UnReadMessages()");
        if (!unReadPeople.contains(people))
            unReadPeople.add(people);
    }

    public ArrayList getUnReadPeopleList() {
        return unReadPeople;
    }

    public int getUnReadPeopleSize() {
        return unReadPeople.size();
    }

    public void removeUnReadPeople(NearByPeople P) {
        if (unReadPeople.contains(P))
            unReadPeople.remove(P);
    }

    public static boolean getSoundFlag() {
        return soundFlag;
    }

    public static void setSoundFlag(boolean flag) {
        soundFlag = flag;
    }

    public static boolean getVibrateFlag() {
        return vibrateFlag;
    }

    public static void setVibrateFlag(boolean flag) {
        vibrateFlag = flag;
    }

    public static void SetClientFlag(boolean flag) {
        clientFlag = flag;
    }

    public static boolean getClientFlag() {
        return clientFlag;
    }

    @Override
    public void onCreate() {
        // The superclass onCreate runs first, before any of this class's state is built.
        super.onCreate();
        // Keeps the first instance if onCreate ever runs again in the same process.
        if (instance == null) {
            instance = this;
        }

        emojiResIds = new HashMap();
        allEmojiKeys = new ArrayList();

        zemKeys = new ArrayList();
        zemojiKeys = new ArrayList();

        pendingMap = new HashMap();
        cacheMap = new HashMap();
        avatarCache = new HashMap();

        // initParam must run before the emoji loops and createFilePath, which come next, so the
        // registries exist before any other code can reach them.
        userSession = new HashMap(15);
        initParam();

        // i runs from 1 to 63; getIdentifier returns 0 when no drawable has that name, and that 0
        // is stored as the resource id.
        for (int i = 1; i < 64; i++) {
            String key = "[zem" + i + "]";
            int rid = getResources().getIdentifier("zem" + i, "drawable", getPackageName());
            allEmojiKeys.add(key);
            zemKeys.add(key);
            emojiResIds.put(key, rid);
        }

        // i runs from 1 to 58; the key uses "zemoji" + i while the drawable name uses "zemoji_e" +
        // i, so "[zemoji5]" maps to drawable "zemoji_e5".
        for (int i = 1; i < 59; i++) {
            String key = "[zemoji" + i + "]";
            int rid = getResources().getIdentifier("zemoji_e" + i, "drawable", getPackageName());
            allEmojiKeys.add(key);
            zemojiKeys.add(key);
            emojiResIds.put(key, rid);
        }

        // Must come after instance is set, because getPath reads the SharedPreferences through
        // getInstance.
        createFilePath();
        setSoundFlag(true);
        setVibrateFlag(true);
        SetClientFlag(true);
        initShareNotify();
        LogUtil.logD("com.vivo.transfer.BaseApplication", "onCreate");
        cacheDirPath = getCacheDir().getAbsolutePath() + "/";
        filesDirPath = getFilesDir().getAbsolutePath() + "/";
        //注册App异常崩溃处理器
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        init();
    }

    /**
     * Reads save_image_path and, when it is empty, writes AppConfig's default back, so later reads
     * of the property and of saveImagePath agree.
     */
    private void init() {
        //初始化默认下载目录

        saveImagePath = getProperty("save_image_path");
        if (StringUtils.isEmpty(saveImagePath)) {
            setProperty("save_image_path", AppConfig.DEFAULT_SAVE_IMAGE_PATH);
            saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
        }
    }

    /**
     * Each property accessor below delegates to the AppConfig object returned by
     * AppConfig.getAppConfig(this).
     */
    public void setProperties(Properties pi) {
        AppConfig.getAppConfig(this).set(pi);
    }

    public Properties getProperties() {
        return AppConfig.getAppConfig(this).get();
    }

    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    public void removeProperty(String... key) {
        AppConfig.getAppConfig(this).remove(key);
    }

    /**
     * Returns an empty PackageInfo instead of null when the lookup fails, so callers get default
     * field values instead of a null object.
     */
    public PackageInfo getPackageInfo() {

        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null)
            info = new PackageInfo();

        return info;
    }

    /**
     * 获取客户端唯一标识
     *
     * @return
     */
    public String getAppId() {
        // The first call generates a random UUID and stores it as APP_UNIQUEID; later calls read
        // the stored value back, so the id stays the same until that property is removed.
        String uniqueID = getProperty("APP_UNIQUEID");
        if (StringUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            setProperty("APP_UNIQUEID", uniqueID);
        }
        return uniqueID;
    }


    /**
     * 获取系统的存储空间
     *
     * @return
     */
    public static String getPath() {
        // Uses the external path only when the stored "SD" flag is true and an external path
        // exists; otherwise it writes false back and returns the internal path. For example, with
        // the flag set to true but no external card, it resets the flag to false, so later calls
        // stay internal even after a card appears. The result is null when neither path exists.
        SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(
                storagePositionKey, Context.MODE_PRIVATE);
        //  默认优先使用内存储空间 .
        Boolean sdCard = preferences.getBoolean("SD", false);
        SharedPreferences.Editor editor = preferences.edit();
        String path = DeviceInfo.GetExterSDPath(BaseApplication.getInstance()
                .getApplicationContext());
        if (sdCard == true && path != null) {
            editor.putBoolean("SD", true);
            editor.commit();
        } else {
            editor.putBoolean("SD", false);
            editor.commit();
            path = DeviceInfo.GetInterSDPath(BaseApplication.getInstance()
                    .getApplicationContext());
        }
        return path;
    }

    //关于远程连接的代码
    public String getgroupIP() {
        return groupIP;
    }

    /**
     * Uses the argument as a key into onlineUserMap and copies that user's IP address; an empty
     * argument or an unknown key leaves groupIP unchanged.
     */
    public void setgroupIP(String ipAddress) {
        if (!TextUtils.isEmpty(ipAddress)) {
            NearByPeople user = getOnlineUser(ipAddress);
            if (user != null)
                groupIP = user.getIpaddress();
        }
    }


    public String getRemoteGroup() {
        return groupName;
    }

    /**
     * An empty or null name is ignored, so the previous group name stays.
     */
    public void setGroupName(String groupName) {
        if (!TextUtils.isEmpty(groupName))
            this.groupName = groupName;
    }

    public String getRemoteImei() {
        return groupImei;
    }

    /**
     * An empty or null value is ignored, so the previous value stays.
     */
    public void setRemoteImei(String groupImei) {
        if (!TextUtils.isEmpty(groupImei))
            this.groupImei = groupImei;
    }


    /*
     * 初始化通知栏通知
     */
    public void initShareNotify() {
        // Must run before showShareScreenNotification or dismissShareNotify, which use
        // notificationManager.
        initNotifyText();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /*
     * 显示共享屏幕的通知
     */
    public void showShareScreenNotification() {
        // Builds an ongoing notification that is not auto-cancelled, so the user cannot swipe it
        // away, and that plays the default sound, vibration and lights. Tapping it opens
        // MainActivity with CLEAR_TOP and SINGLE_TOP, which brings an existing instance forward
        // instead of stacking a new one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this);
        long when = System.currentTimeMillis();
        // Create an Intent to take you back to MainActivity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code for the PendingIntent; the same code with an equal intent gives back the
        // same PendingIntent on later calls.
        int id = 10086;
        PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                notificationIntent, 0);
        shareNotification = builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.app_icon).setTicker(shareTicker)
                .setWhen(when).setAutoCancel(false).setOngoing(true)
                .setContentTitle(shareContentTitle)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                        | Notification.DEFAULT_LIGHTS).setOngoing(true)
                .setContentText(shareContentText).build();

        // Display the notification
        notificationManager.notify(1, shareNotification);
    }


    /*
     * 清除共享屏幕的通知
     */
    public void dismissShareNotify() {
        // Cancels id 1, the same id showShareScreenNotification posts under.
        notificationManager.cancel(1);
    }

    /*
     * 看当前语言来自不同的文案 根据语言设置文案
     */
    public void initNotifyText() {
        // Reads the texts in the locale that is current at call time; it runs only from
        // initShareNotify, so a later language change shows only after it is called again.
        shareTicker = getResources().getString(R.string.share_notify_ticker);
        shareContentTitle = getResources().getString(
                R.string.share_notify_contenttitle);
        shareContentText = getResources().getString(
                R.string.share_notify_contenttext);
    }

    /*
     * 判断声音模式
     */
    public boolean isAudioNormal() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_NORMAL gives true; silent and vibrate-only modes give false.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            return true;
        else
            return false;
    }

    /**
     * 是否发出提示音
     *
     * @return
     */
    public boolean isAppSound() {
        // A sound plays only when the ringer is normal and the perf_voice setting allows it.
        return isAudioNormal() && isVoice();
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 获取当前网络类型
     *
     * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
     */
    public int getNetworkType() {
        // Starts at 0. A mobile network gives 3 when its extra info equals "cmnet" in any letter
        // case and 2 for other non-empty extra info, while empty extra info leaves 0; Wi-Fi gives
        // 1, and any other type stays 0.
        int netType = 0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!StringUtils.isEmpty(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }


    /**
     * 判断当前版本是否兼容目标版本的方法
     *
     * @param VersionCode
     * @return
     */
    public static boolean isMethodsCompat(int VersionCode) {
        // Example: on SDK 19, isMethodsCompat(16) is true and isMethodsCompat(21) is false.
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }


    /**
     * 清除登录信息
     */
    public void cleanLoginInfo() {
        // Resets both in-memory login fields and removes every stored user.* key listed, together
        // with the remember-me flag.
        loginStatus = 0;
        loginFlag = false;
        removeProperty("user.uid", "user.name", "user.face",
                "user.account", "user.pwd", "user.location", "user.followers",
                "user.fans", "user.score", "user.isRememberMe");
    }

    /**
     * 获取保存在文件中的用户头像
     *
     * @param key
     * @return
     */
    public Bitmap getUserFace(String key) throws AppException {
        // Opens the private file named by key and decodes it as a bitmap; any exception from
        // opening or decoding is rethrown wrapped by AppException.run.
        FileInputStream fis = null;
        try {
            fis = openFileInput(key);
            return BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            throw AppException.run(e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 是否加载显示文章图片
     *
     * @return
     */
    public boolean isLoadImage() {
        // Each is* setting reader in this group treats a missing or empty property as its default
        // and otherwise parses the value with StringUtils.toBool; loadimage, voice and checkup
        // default to true, while scroll and httpslogin default to false.
        String perf_loadimage = getProperty("perf_loadimage");
        // 默认是加载的
        if (StringUtils.isEmpty(perf_loadimage))
            return true;
        else
            return StringUtils.toBool(perf_loadimage);
    }

    /**
     * 设置是否加载文章图片
     *
     * @param b
     */
    public void setConfigLoadimage(boolean b) {
        // Each setConfig* method stores the boolean as the text "true" or "false".
        setProperty("perf_loadimage", String.valueOf(b));
    }

    /**
     * 是否发出提示音
     *
     * @return
     */
    public boolean isVoice() {
        String perf_voice = getProperty("perf_voice");
        // 默认是开启提示声音
        if (StringUtils.isEmpty(perf_voice))
            return true;
        else
            return StringUtils.toBool(perf_voice);
    }

    /**
     * 设置是否发出提示音
     *
     * @param b
     */
    public void setConfigVoice(boolean b) {
        setProperty("perf_voice", String.valueOf(b));
    }

    public boolean isCheckUp() {
        String perf_checkup = getProperty("perf_checkup");
        // 默认是开启
        if (StringUtils.isEmpty(perf_checkup))
            return true;
        else
            return StringUtils.toBool(perf_checkup);
    }

    public void setConfigCheckUp(boolean b) {
        setProperty("perf_checkup", String.valueOf(b));
    }

    /**
     * 是否当滚动时加载图片
     *
     * @return
     */
    public boolean isScroll() {
        String perf_scroll = getProperty("perf_scroll");
        // 默认是关闭
        if (StringUtils.isEmpty(perf_scroll))
            return false;
        else
            return StringUtils.toBool(perf_scroll);
    }

    /**
     * 是否当滚动时加载图片
     *
     * @param b
     */
    public void setConfigScroll(boolean b) {
        setProperty("perf_scroll", String.valueOf(b));
    }

    /**
     * 是否启动https登录
     *
     * @return
     */
    public boolean isHttpsLogin() {
        String perf_httpslogin = getProperty("perf_httpslogin");
        // 默认是关闭
        if (StringUtils.isEmpty(perf_httpslogin))
            return false;
        else
            return StringUtils.toBool(perf_httpslogin);
    }

    /**
     * 设置启动https登录
     *
     * @param b
     */
    public void setConfigHttpsLogin(boolean b) {
        setProperty("perf_httpslogin", String.valueOf(b));
    }



    /**
     * 清除cookie
     */
    public void cleanCookie() {
        removeProperty("cookie");
    }


    /**
     * Checks only the app's private files directory.
     */
    private boolean hasStreamFile(String filename) {
        return this.getFileStreamPath(filename).exists();
    }

    /**
     * 判断缓存数据是否失效（不存在或超过一小时）
     *
     * @param cachefile
     * @return
     */
    public boolean isCacheDataFailure(String cachefile) {
        // A cache file counts as stale when it is missing or was last modified more than 3,600,000
        // ms ago; for example, a file written 61 minutes ago gives true and one written 59 minutes
        // ago gives false.
        boolean failure = false;
        File data = this.getFileStreamPath(cachefile);
        if (data.exists()
                && (System.currentTimeMillis() - data.lastModified()) > 1000 * 60 * 60)
            failure = true;
        else if (!data.exists())
            failure = true;
        return failure;
    }

    /**
     * 清除app缓存
     */
    public void clearAppCache() {

    }

    /**
     * Lives only in memory, so its entries are lost when the process ends.
     */
    public void setMemCache(String key, Object value) {
        memCache.put(key, value);
    }

    public Object getMemCache(String key) {
        return memCache.get(key);
    }

    /**
     * 将数据保存到磁盘缓存
     *
     * @param key
     * @param value
     */
    public void setDiskCache(String key, String value) throws IOException {
        // Writes to "cache_<key>.data" in the private files directory; MODE_PRIVATE replaces any
        // earlier content. Bytes use the platform default charset, the same charset getDiskCache
        // uses to decode them.
        FileOutputStream fos = null;
        try {
            fos = this.openFileOutput("cache_" + key + ".data", Context.MODE_PRIVATE);
            fos.write(value.getBytes());
            fos.flush();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 得到缓存数据
     *
     * @param key
     * @return
     * @throws IOException
     */
    public String getDiskCache(String key) throws IOException {
        // Reads the same "cache_<key>.data" name that setDiskCache writes; a missing file makes
        // openFileInput throw FileNotFoundException to the caller.
        FileInputStream fis = null;
        try {
            fis = this.openFileInput("cache_" + key + ".data");
            byte[] datas = new byte[fis.available()];
            fis.read(datas);
            return new String(datas);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 保存对象
     *
     * @param ser
     * @param file
     */
    public boolean saveObject(Serializable ser, String file) {
        // Returns true after the object is written and flushed; any exception is printed and gives
        // false. Both streams are then closed, and errors while closing are ignored.
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = this.openFileOutput(file, MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 读取对象
     *
     * @param file
     * @return
     */
    public Serializable readObject(String file) {
        // Returns null when the file is missing, when reading fails, or when the stream does not
        // hold a Serializable object.
        if (!hasStreamFile(file))
            return null;

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = this.openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            //反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = this.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Loads the full Properties set for each call, just to test one key.
     */
    public boolean containsProperty(String key) {
        Properties props = getProperties();
        return props.containsKey(key);
    }

    /**
     * @return the saveImagePath
     */
    public String getSaveImagePath() {
        return saveImagePath;
    }

    /**
     * @param saveImagePath the saveImagePath to set
     */
    public void setSaveImagePath(String saveImagePath) {
        this.saveImagePath = saveImagePath;
    }

    /**
     * @return the mywmParams
     */
    public WindowManager.LayoutParams getMywmParams() {
        return mywmParams;
    }

    public boolean isRecovering() {
        return recovering;
    }

    public void setRecovering(boolean value) {
        recovering = value;
    }

    public boolean isShowNotify() {
        return showNotify;
    }

    public void setShowNotify(boolean value) {
        showNotify = value;
    }



    public AppState getAppState() {
        return appState;
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
    }


    public Dialog getAlertAuthorDialog() {
        return alertAuthorDialog;
    }

    /**
     * Stores the dialog in the static field and also passes it on to the superclass.
     */
    public void SetAlertDialog(Dialog dialog) {
        this.alertAuthorDialog = dialog;
        super.SetAlertDialog(dialog);
    }


    public UsbConnectActivity getmUsbConnectActivityInstance() {
        return usbConnectActivity;
    }


    /**
     * Registering the USB activity clears the Wi-Fi one; setmWifiConnectActivityInstance does the
     * reverse.
     */
    public void setmUsbConnectActivityInstance(UsbConnectActivity mUsbConnectActivity) {
        this.usbConnectActivity = mUsbConnectActivity;
        this.wifiConnectActivity = null;
    }

    public WifiConnectActivity getmWifiConnectActivityInstance() {
        return wifiConnectActivity;
    }

    public void setmWifiConnectActivityInstance(WifiConnectActivity mWifiConnectActivity) {
        this.wifiConnectActivity = mWifiConnectActivity;
        this.usbConnectActivity = null;
    }

    public void setActivityInstanceNull() {
        wifiConnectActivity = null;
        usbConnectActivity = null;
    }

    /**
     * A later call with the same path replaces the earlier value.
     */
    public static void SavePath(String path, String value) {
        savedPaths.put(path, value);
    }


    /**
     * Looks the service up from the application context on first use and reuses the cached manager
     * afterwards.
     */
    public WifiManager getWifiManager() {
        if (wifiManager == null)
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager;
    }


    public boolean isConnected() {
        return isConnected;
    }


    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;

    }

    public boolean isPCHelperConnnected() {
        return pcHelperConnected;
    }


    /**
     * Updates both this field and the superclass's copy, so the two agree.
     */
    public void setPCHelperConnnected(boolean pcHelperConnnected) {
        this.pcHelperConnected = pcHelperConnnected;
        super.setPCHelperConnnected(pcHelperConnnected);
    }



}
