/*
 * Answers desktop-side requests for device information, storage usage and system-update installs,
 * each keyed by the relay code of the incoming Protocal. Version and memory requests pass an xml
 * id to the inherited createXmlFile, and onCreateXmlFile serializes either the phone-info or the
 * storage document for that id; the resulting file name goes into the reply. An update request
 * carries JSON naming a package path and its MD5. The handler checks that digest against the file,
 * sends a one-byte verdict and, only on success, broadcasts an install intent. A separate static
 * path, GetMemoeyInfo, builds a storage file and reply header without an instance.
 */
package com.vivo.PCTools.myphone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.WindowManager;

import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.DataConvert;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.MDFiveUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlSerializer;

/**
 * Each instance handles one received Protocal on one channel; recv, mContext and the send helpers
 * come from BaseWorker.
 */
public class MyPhoneHandler extends BaseWorker {
    private static String TAG = "MyPhoneHandler";

    /**
     * Relay codes this handler reacts to; any other code falls through the switch and no reply is
     * sent.
     */
    private final static byte CMD_GET_VERSION = 1;
    private final static byte CMD_SYSTEM_UPDATE = 2;
    private final static byte CMD_GET_MEMORY = 4;
    /**
     * Action of the broadcast that installSystemUpdatePackage sends to start an update.
     */
    public static final String UPDATA_ACTION = "bbk.receiver.action.SYSTEM_UPDATE";
    private static final int MDFIVE_BYTE_LENGTH = 32;
    /**
     * Zero-filled by Java defaults, so the failure verdict is the single byte 0 and success is the
     * single byte 1.
     */
    private static final byte[] MDFIVE_VERIFY_FAIL = new byte[1];
    private static final byte[] MDFIVE_VERIFY_SUCCESS = {1};
    /**
     * Static, so every handler instance overwrites the same reference on each MD5 check.
     */
    private static File NEW_UPDATE_FILE = null;

    /**
     * Ids passed to createXmlFile and matched again in onCreateXmlFile to choose which document to
     * write.
     */
    private static final int SEND_PHONE_INFO_ID = 0;
    private static final int SEND_PHONE_MEMORY_ID = 1;

    public MyPhoneHandler(Protocal recv, Channel channel, Context context) {
        super(recv, channel, context);
    }

    @Override
    public void HandleMessage() {
        Protocal send;
        String file = null;
        // Each handled case builds its own reply from recv and sends it before the switch breaks.
        switch (recv.getRelyCode()) {
            case CMD_GET_VERSION:
            	LogUtil.logD(TAG, "get version");
                file = createXmlFile(".myphone_send_",
                		SEND_PHONE_INFO_ID, recv.getMegIdInt());
                send = prepareSendToSocket(recv, file);
                SendToPC(send);
                break;
            case CMD_SYSTEM_UPDATE:
                // The append bytes hold JSON text with "path" and "md5" keys, decoded with the
                // platform default charset.
                byte[] body = recv.getAppend();
                String path = null,MD5 = null;
                String JSON = new String(body, Charset.defaultCharset());
                LogUtil.logD(TAG, "JSON" + JSON);
                JSONTokener jsonParser = new JSONTokener(JSON);
                JSONObject info;
                // On a JSONException the stack trace is printed and path and MD5 keep whatever
                // values were set before the failure.
                try {
                    info = (JSONObject) jsonParser.nextValue();
                    path = info.getString("path");
                    MD5 = info.getString("md5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.logD(TAG, "path = " + path + "MD5 =" + MD5);
                // The verdict reply has an empty body; its only payload is the one-byte append,
                // and the header length is set to match.
                send = prepareSendToSocket(recv, "");
                if (setUpdatePackageResultProtocal(recv, path, MD5)) {
                    send.setAppend(MDFIVE_VERIFY_SUCCESS , 1);
                    send.setHeadLength((short) 1);
                    SendToPC(send);
                    // The verdict is sent before the install broadcast, so the PC hears the result
                    // before any update starts.
                    installSystemUpdatePackage(path);
                } else {
                	send.setAppend(MDFIVE_VERIFY_FAIL, 1);
                    send.setHeadLength((short) 1);
                    SendToPC(send);
                }
                break;
            case CMD_GET_MEMORY:
                LogUtil.logD(TAG, "get memory");
                file = createXmlFile(".myphone_send_",
                		SEND_PHONE_MEMORY_ID, recv.getMegIdInt());
                send = prepareSendToSocket(recv, file);
                SendToPC(send);
                break;
        }
    }

    /**
     * Fills the serializer for the given id; the ids match those HandleMessage passes, and an
     * unknown id writes nothing.
     */
    @Override
    public void onCreateXmlFile(XmlSerializer mSerializer, int xmlId) {
        switch (xmlId) {
        case SEND_PHONE_INFO_ID:
            String model, baseband, hardware, imei, bootLoader, vivoRom, AndroidVersion, KernalVersion, InternalSdCardPath, ExternalSdcardPath, SupportMail, SupportCalendar, SupportFileManager, SupportMMS, ContactsHaveVersion, PCToolsVersion, BBkModel;
            String Width, Height, SupportDoubleSolt;
            String CpuInfo, RamInfo;

            model = Config.MODEL;

            vivoRom = Config.FIRMWAREVERSION;
            baseband = Config.RADIO_VERSION;
            hardware = Config.BBKHARDWARE;
            bootLoader = Config.BOOTLOADER;
            BBkModel = Config.BBKMODEL;
            LogUtil.logD(TAG, "Hardware = " + Config.HARDWARE);
            LogUtil.logD(TAG, "Gemini_support =" + Config.GEMINI_SUPPORT);
            // Reports double-slot support as 1 only when the hardware string starts with "mt" and
            // GEMINI_SUPPORT is true; every other case yields 0.
            if (Config.HARDWARE.startsWith("mt") && Config.GEMINI_SUPPORT) {
                SupportDoubleSolt = String.valueOf(1);
            } else {
                SupportDoubleSolt = String.valueOf(0);
            }

            // Width and height are the pixel size of the default display as read at serialization
            // time.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            Width = String.valueOf(dm.widthPixels);
            Height = String.valueOf(dm.heightPixels);

            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();

            // An empty or null device id is replaced by the fixed string "1234567890", so the imei
            // element always gets non-empty text.
            if (TextUtils.isEmpty(imei)) {
                imei = "1234567890";
            }
            AndroidVersion = Config.ANDROID_VERSION;
            KernalVersion = Config.KERNAL_VERSION;
            // Kernel and bootloader placeholders are swapped for fixed versions; for example, a
            // bootloader of "UNKNOWN" matches case-insensitively and becomes "1.0.0".
            if (KernalVersion.equals("Unavailable")) {
                KernalVersion = "3.0.13";
            }
            InternalSdCardPath = Config.INTERNALSDCARDPATH;
            ExternalSdcardPath = Config.EXTERNALSDCARDPATH;

            SupportMail =String.valueOf(1);
            SupportCalendar = String.valueOf(0);
            SupportFileManager= String.valueOf(1);
            SupportMMS= String.valueOf(1);
            ContactsHaveVersion = String.valueOf(1);
            PCToolsVersion = "1.0";
            if (bootLoader.equalsIgnoreCase("unknown")) {
                bootLoader = "1.0.0";
            }
            PhoneInfo myPhoneInfo = new PhoneInfo();
            // Only the first entry returned by getCpuInfo is reported.
            CpuInfo = myPhoneInfo.getCpuInfo()[0];
            // RamInfo stays null if reading total memory throws an IOException.
            RamInfo = null;
            try {
                RamInfo = myPhoneInfo.getTotalMemory();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Elements are written in a fixed order inside PhoneInfo, followed by an Accounts
            // sibling.
            try {
                mSerializer.startTag("", "version");
                mSerializer.text("1");
                mSerializer.endTag("", "version");
                mSerializer.startTag("", "PhoneInfo");
                mSerializer.startTag("", "model");
                mSerializer.text(model);
                mSerializer.endTag("", "model");
                mSerializer.startTag("", "FirmwareVersion");
                mSerializer.text(Config.FIRMWAREVERSION);
                mSerializer.endTag("", "FirmwareVersion");
                mSerializer.startTag("", "baseband");
                mSerializer.text(baseband);
                mSerializer.endTag("", "baseband");
                mSerializer.startTag("", "hardware");
                mSerializer.text(hardware);
                mSerializer.endTag("", "hardware");
                mSerializer.startTag("", "imei");
                mSerializer.text(imei);
                mSerializer.endTag("", "imei");
                mSerializer.startTag("", "bootloader");
                mSerializer.text(bootLoader);
                mSerializer.endTag("", "bootloader");
                mSerializer.startTag("", "vivoversion");
                mSerializer.text(vivoRom);
                mSerializer.endTag("", "vivoversion");
                mSerializer.startTag("", "AndroidVersion");
                mSerializer.text(AndroidVersion);
                mSerializer.endTag("", "AndroidVersion");
                mSerializer.startTag("", "KernalVersion");
                mSerializer.text(KernalVersion);
                mSerializer.endTag("", "KernalVersion");
                mSerializer.startTag("", "InterSdPath");
                mSerializer.text(InternalSdCardPath);
                mSerializer.endTag("", "InterSdPath");
                mSerializer.startTag("", "ExterSdPath");
                mSerializer.text(ExternalSdcardPath);
                mSerializer.endTag("", "ExterSdPath");

                mSerializer.startTag("", "SupportMail");
                mSerializer.text(SupportMail);
                mSerializer.endTag("", "SupportMail");

                mSerializer.startTag("", "SupportCalendar");
                mSerializer.text(SupportCalendar);
                mSerializer.endTag("", "SupportCalendar");

                mSerializer.startTag("", "SupportFileManager");
                mSerializer.text(SupportFileManager);
                mSerializer.endTag("", "SupportFileManager");

                mSerializer.startTag("", "SupportMMS");
                mSerializer.text(SupportMMS);
                mSerializer.endTag("", "SupportMMS");

                mSerializer.startTag("", "ContactsHaveVersion");
                mSerializer.text(ContactsHaveVersion);
                mSerializer.endTag("", "ContactsHaveVersion");

                mSerializer.startTag("", "Width");
                mSerializer.text(Width);
                mSerializer.endTag("", "Width");

                mSerializer.startTag("", "Height");
                mSerializer.text(Height);
                mSerializer.endTag("", "Height");

                mSerializer.startTag("", "PCToolsVersion");
                mSerializer.text(PCToolsVersion);
                mSerializer.endTag("", "PCToolsVersion");

                mSerializer.startTag("", "SupportCloudBackup");
                int SupportCloudBackup;
                // getVerCode returns -1 for a package that is not installed, so a missing package
                // gives 0 here, as does any version below 15.
                if (getVerCode(mContext, "com.bbk.cloud") >= 15) {
                    SupportCloudBackup = 1;
                } else {
                    SupportCloudBackup = 0;
                }
                mSerializer.text(String.valueOf(SupportCloudBackup));
                mSerializer.endTag("", "SupportCloudBackup");

                mSerializer.startTag("", "BBKModel");
                mSerializer.text(BBkModel);
                mSerializer.endTag("", "BBKModel");

                mSerializer.startTag("", "SupportDoubleSolt");
                mSerializer.text(String.valueOf(SupportDoubleSolt));
                mSerializer.endTag("", "SupportDoubleSolt");

                mSerializer.startTag("", "CpuInfo");
                mSerializer.text(CpuInfo);
                mSerializer.endTag("", "CpuInfo");

                mSerializer.startTag("", "RamInfo");
                mSerializer.text(RamInfo);
                mSerializer.endTag("", "RamInfo");

                mSerializer.endTag("", "PhoneInfo");

                mSerializer.startTag("", "Accounts");

                AccountManager accountManager = AccountManager.get(mContext);
                final Account[] accounts = accountManager.getAccounts();
                // Each account becomes an empty element, for example <account name="a" type="b"/>,
                // written through the serializer's chained calls.
                for (int i = 0; i < accounts.length; i++) {
                    LogUtil.logD(TAG, accounts[i].toString());
                    mSerializer.startTag("", "account").attribute("", "name",
                            accounts[i].name).attribute("", "type",
                            accounts[i].type).endTag("", "account");
                }

                mSerializer.endTag("", "Accounts");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
        		e.printStackTrace();
            }
            break;
        // Writes the storage document, version attribute "3", using sizes gathered when
        // StorageInfo is constructed.
        case SEND_PHONE_MEMORY_ID:
            StorageInfo storageInfo;
            try {
                storageInfo = new StorageInfo(mContext);
                mSerializer.startTag("", "MemoryStorage");
                mSerializer.attribute("", "version", "3");

                mSerializer.startTag("", "Status");
                mSerializer.attribute("", "ready", storageInfo.mStorageStatus);
                mSerializer.endTag("", "Status");

                mSerializer.startTag("", "PhoneMemory");
                mSerializer.attribute("", "total",
                        storageInfo.mPhoneMemoryTotalSpace);
                mSerializer.attribute("", "used",
                        storageInfo.mPhoneMemoryUsedSapce);
                mSerializer.attribute("", "free",
                        storageInfo.mPhoneMemoryFreeSpace);
                mSerializer.endTag("", "PhoneMemory");

                // The internal card lists music, video and picture space, while the external card
                // below also has a software entry.
                mSerializer.startTag("", "InternalCard");
                mSerializer.attribute("", "path", storageInfo.mPhoneMmcPath);
                mSerializer.attribute("", "total", storageInfo.mPhoneMmcSpace);
                mSerializer.attribute("", "used",
                        storageInfo.mPhoneMmcUsedSpace);
                mSerializer.attribute("", "free",
                        storageInfo.mPhoneMmcFreeSpace);

                mSerializer.startTag("", "music");
                mSerializer.attribute("", "space",
                        storageInfo.mPhoneMusicSpace);
                mSerializer.endTag("", "music");

                mSerializer.startTag("", "video");
                mSerializer.attribute("", "space",
                        storageInfo.mPhoneVideoSpace);
                mSerializer.endTag("", "video");

                mSerializer.startTag("", "picture");
                mSerializer.attribute("", "space",
                        storageInfo.mPhonePictureSpace);
                mSerializer.endTag("", "picture");

                mSerializer.endTag("", "InternalCard");

                mSerializer.startTag("", "ExternalCard");
                mSerializer.attribute("", "path", storageInfo.mSdCardPath);
                mSerializer
                        .attribute("", "total", storageInfo.mSdCardTotalSpace);
                mSerializer.attribute("", "used", storageInfo.mSdCardUsedSpace);
                mSerializer.attribute("", "free", storageInfo.mSdCardFreeSpace);

                mSerializer.startTag("", "music");
                mSerializer.attribute("", "space",
                        storageInfo.mSdCardMusicSpace);
                mSerializer.endTag("", "music");

                mSerializer.startTag("", "video");
                mSerializer.attribute("", "space",
                        storageInfo.mSdCardVideoSpace);
                mSerializer.endTag("", "video");

                mSerializer.startTag("", "software");
                mSerializer.attribute("", "space",
                        storageInfo.mSdCardSoftwareSpace);
                mSerializer.endTag("", "software");

                mSerializer.startTag("", "picture");
                mSerializer.attribute("", "space",
                        storageInfo.mSdCardPictureSpace);
                mSerializer.endTag("", "picture");

                mSerializer.endTag("", "ExternalCard");

                mSerializer.endTag("", "MemoryStorage");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * A null path, such as one left by failed JSON parsing, sends nothing.
     */
    private void installSystemUpdatePackage(String UpdatePath) {
        if (UpdatePath != null) {
            LogUtil.logD(TAG, "installSystemUpdatePackage===");
            Intent intent = new Intent(UPDATA_ACTION);
            // On hardware named mt6573, compared case-insensitively, the intent carries a fixed
            // relative path instead of the path from the request.
            if (Config.HARDWARE.equalsIgnoreCase("mt6573")) {
                String updatePath = "../sdcard/update.zip";
                intent
                        .putExtra(
                                "bbk.system.update.PACKAGE_NAME",
                                updatePath);
            } else {
                intent.putExtra("bbk.system.update.PACKAGE_NAME",
                        UpdatePath);
            }
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Returns true only when MDFiveUtils matches the given digest against the file at Path; it
     * also stores that File in NEW_UPDATE_FILE.
     */
    private Boolean setUpdatePackageResultProtocal(Protocal receive,
            String Path, String MD5) {
        boolean result = false;
        NEW_UPDATE_FILE = new File(Path);
        // Converting to a char array and back yields a string equal to MD5, so the digest is
        // passed to the verifier unchanged.
        char[] mdFive = MD5.toCharArray();
        result = MDFiveUtils.verifyMDFive(String.valueOf(mdFive),
                NEW_UPDATE_FILE);
        LogUtil.logD(TAG, "checkMd5 result = " + result);
        return result;
    }

    /**
     * Reuses the given Protocal for the reply. It writes a storage XML file named after the
     * message id, then sets a 4-byte append with the file size and a body with the file name
     * bytes.
     */
    public static Protocal GetMemoeyInfo(Protocal paramProto, Context context) {
        // With APPDIR as the prefix and message id 7, the name ends in
        // ".myphone_send_storage_7.xml".
        String mXmlFileName = VivoDaemonApplication.APPDIR + ".myphone_send_"
                + "storage_" + paramProto.getMegIdInt() + ".xml";
        // The file must exist before its size is read below; if writing failed, getXmlFileSize
        // returns 0.
        createXmlFile(mXmlFileName, context);
        paramProto.setVersion((short) 1);
        paramProto.setMegId(paramProto.getMegIdInt());
        paramProto.setModule((short) 3);
        // The same value as CMD_GET_MEMORY, so this reply carries the memory relay code.
        paramProto.setRelyCode((byte) 4);
        paramProto.setCmd((byte) 0);
        paramProto.setHeadLength((short) 4);
        // The header length set above equals this 4-byte append, which holds the file size cast to
        // int and converted by DataConvert.intToByte.
        byte[] append = new byte[4];
        DataConvert.intToByte((int) getXmlFileSize(mXmlFileName, context),
                append, 0);
        paramProto.setAppend(append, append.length);
        // Body length and body use the name's bytes in the platform default charset, so the two
        // always agree.
        paramProto.setBodyLength(mXmlFileName.getBytes().length);
        paramProto.setBody(mXmlFileName.getBytes(), mXmlFileName.getBytes().length);
        int len = mXmlFileName.getBytes().length;
        return paramProto;
    }

    /**
     * Returns the file's length in bytes, or 0 when no file exists at that name.
     */
    public static long getXmlFileSize(String mXmlFileName, Context context) {
        long mXmlFileSize = 0;
        File mXmlFile = new File(mXmlFileName);
        if (mXmlFile != null) {
            if (mXmlFile.exists()) {
                mXmlFileSize = mXmlFile.length();
            }
        }
        return mXmlFileSize;
    }

    /**
     * Writes a shorter storage document than onCreateXmlFile's memory case: it has status, phone
     * memory and external card but no InternalCard element.
     */
    @SuppressWarnings("resource")
    private static void createXmlFile(String mXmlFileName, Context context) {
        XmlSerializer serializer = null;
        FileOutputStream os = null;
        OutputStreamWriter osw = null;
        serializer = Xml.newSerializer();
        // Storage figures are collected once, before the file is opened, and all attributes come
        // from that snapshot.
        StorageInfo storageInfo = new StorageInfo(context);
        try {
            // Creates or truncates the file, so a repeat request with the same message id replaces
            // the earlier content.
            os = new FileOutputStream(new File(mXmlFileName));
            osw = new OutputStreamWriter(os);
            serializer.setOutput(osw);
            // <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
            serializer.startDocument("UTF-8", true);
            // Same root name and version attribute as the instance serializer, so the PC reads
            // both with one format.
            serializer.startTag("", "MemoryStorage");
            serializer.attribute("", "version", "3");
            serializer.startTag("", "Status");
            serializer.attribute("", "ready", storageInfo.mStorageStatus);
            serializer.endTag("", "Status");

            serializer.startTag("", "PhoneMemory");
            serializer.attribute("", "total", storageInfo.mPhoneMemoryTotalSpace);
            serializer.attribute("", "used", storageInfo.mPhoneMemoryUsedSapce);
            serializer.attribute("", "free", storageInfo.mPhoneMemoryFreeSpace);
            serializer.endTag("", "PhoneMemory");

            serializer.startTag("", "ExternalCard");
            serializer.attribute("", "path", storageInfo.mSdCardPath);
            serializer.attribute("", "total", storageInfo.mSdCardTotalSpace);
            serializer.attribute("", "used", storageInfo.mSdCardUsedSpace);
            serializer.attribute("", "free", storageInfo.mSdCardFreeSpace);

            serializer.startTag("", "music");
            serializer.attribute("", "space", storageInfo.mSdCardMusicSpace);
            serializer.endTag("", "music");

            serializer.startTag("", "video");
            serializer.attribute("", "space", storageInfo.mSdCardVideoSpace);
            serializer.endTag("", "video");

            serializer.startTag("", "software");
            serializer.attribute("", "space", storageInfo.mSdCardSoftwareSpace);
            serializer.endTag("", "software");

            serializer.startTag("", "picture");
            serializer
                    .attribute("", "space", storageInfo.mSdCardPictureSpace);
            serializer.endTag("", "picture");

            serializer.endTag("", "ExternalCard");

            serializer.endTag("", "MemoryStorage");
            serializer.endDocument();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed first so its buffered characters are flushed into the stream
            // before the stream itself is closed.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the installed package's versionCode through PackageManager.
     */
    public static int getVerCode(Context context, String pkgName) {
        // The -1 default is returned when the package is not found; the exception message is only
        // logged.
        int verCode = -1;
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(pkgName, 0);
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logE(TAG, e.getMessage());
        }
        return verCode;
    }

}
