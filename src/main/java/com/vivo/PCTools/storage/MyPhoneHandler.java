/*
 * Answers module-3 requests from the PC by switching on relyCode. Phone info and memory are
 * written as XML by onCreateXmlFile, keyed by the id passed to createXmlFile, and the reply is
 * built from the resulting file path. A system update checks the MD5 of a file the PC names; on a
 * match it sends a success byte and then broadcasts an install intent. The static helpers build
 * packets without a received request: GetMemoeyInfo writes its own storage XML and fills every
 * header field, and sendAccountsInfo reuses the phone-info XML. StorageInfo supplies the storage
 * figures and the util DeviceInfo supplies the device strings.
 */
package com.vivo.PCTools.storage;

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

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.Pcserver.ServiceHandler;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.Md5Utils;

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
 * Module 3, "my phone": the sub-command sits in relyCode (1 phone info, 2 system update, 4 memory
 * and storage). Also builds the storage and accounts pushes.
 */
public class MyPhoneHandler extends MessageWorker {
    private static String TAG = "MyPhoneHandler";

    private final static byte CMD_GET_VERSION = 1;
    private final static byte CMD_SYSTEM_UPDATE = 2;
    private final static byte CMD_GET_MEMORY = 4;
    public static final String UPDATA_ACTION = "bbk.receiver.action.SYSTEM_UPDATE";
    private static final int MDFIVE_BYTE_LENGTH = 32;
    /**
     * One-byte verdicts appended to the update reply. The value is 0 when the request is
     * unreadable or the MD5 does not match, and 1 when it matches.
     */
    private static final byte[] MDFIVE_VERIFY_FAIL = new byte[1];
    private static final byte[] MDFIVE_VERIFY_SUCCESS = {1};
    /**
     * Static, so it is shared by all instances and overwritten by every update request.
     */
    private static File NEW_UPDATE_FILE = null;

    /**
     * Passed to createXmlFile and switched on in onCreateXmlFile to choose which XML gets written.
     */
    private static final int SEND_PHONE_INFO_ID = 0;
    private static final int SEND_PHONE_MEMORY_ID = 1;

    public MyPhoneHandler(Packet recv, Channel channel, Context context) {
        super(recv, channel, context);
    }

    @Override
    public void HandleMessage() {
        Packet recv = packet;
        Packet send;
        String file = null;
        // relyCode carries the sub-command. Any value other than 1, 2 or 4 matches no case, so no
        // reply is sent.
        switch (recv.getRelyCode()) {
            case CMD_GET_VERSION:
            	LogUtil.logD(TAG, "get version");
                file = createXmlFile(".myphone_send_",
                		SEND_PHONE_INFO_ID, recv.getMegIdInt());
                send = makeReply(recv, file);
                SendToPC(send);
                break;
            case CMD_SYSTEM_UPDATE:
                // The append holds a JSON object with "path" and "md5" keys. It is decoded with
                // the platform default charset, so a non-ASCII path depends on that charset
                // matching the PC's encoding.
                byte[] body = recv.getAppend();
                String path = null,MD5 = null;
                String JSON = new String(body, Charset.defaultCharset());
                LogUtil.logD(TAG, "JSON" + JSON);
                JSONTokener jsonParser = new JSONTokener(JSON);
                JSONObject info;
                try {
                    // nextValue returns the first JSON value it finds. A non-object throws
                    // ClassCastException and a missing key throws JSONException. Either way path,
                    // MD5 or both stay null, which leads to the fail branch below.
                    info = (JSONObject) jsonParser.nextValue();
                    path = info.getString("path");
                    MD5 = info.getString("md5");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                LogUtil.logD(TAG, "path = " + path + "MD5 =" + MD5);
                send = makeReply(recv, "");
                // Both fields must be present and the file's MD5 must match; otherwise a 0 byte is
                // sent and nothing is installed. The reply goes out before the broadcast, so the
                // PC has its answer before the install intent is sent.
                if (path != null && MD5 != null
                        && setUpdatePackageResultProtocal(recv, path, MD5)) {
                    send.setAppend(MDFIVE_VERIFY_SUCCESS , 1);
                    // Head length equals the append length here, as it does in GetMemoeyInfo (4
                    // and 4).
                    send.setHeadLength((short) 1);
                    SendToPC(send);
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
                send = makeReply(recv, file);
                SendToPC(send);
                break;
        }
    }

    @Override
    public void onCreateXmlFile(XmlSerializer mSerializer, int xmlId) {
        Context mContext = context;
        switch (xmlId) {
        case SEND_PHONE_INFO_ID:
            String model, baseband, hardware, imei, bootLoader, vivoRom, AndroidVersion, KernalVersion, InternalSdCardPath, ExternalSdcardPath, SupportMail, SupportCalendar, SupportFileManager, SupportMMS, ContactsHaveVersion, PCToolsVersion, BBkModel;
            String Width, Height, SupportDoubleSolt;
            String CpuInfo, RamInfo;

            model = DeviceInfo.model;

            vivoRom = DeviceInfo.firmwareVersion;
            baseband = DeviceInfo.baseband;
            hardware = DeviceInfo.hardwareBbk;
            bootLoader = DeviceInfo.bootloader;
            BBkModel = DeviceInfo.bbkModel;
            LogUtil.logD(TAG, "Hardware = " + DeviceInfo.hardware);
            LogUtil.logD(TAG, "Gemini_support =" + DeviceInfo.dualSim);
            // The dual-SIM flag is sent as the string "1" or "0".
            if (DeviceInfo.dualSim) {
                SupportDoubleSolt = String.valueOf(1);
            } else {
                SupportDoubleSolt = String.valueOf(0);
            }

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            Width = String.valueOf(dm.widthPixels);
            Height = String.valueOf(dm.heightPixels);

            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();

            // A null or empty device id is replaced by a fixed placeholder, so the imei element
            // always has text.
            if (TextUtils.isEmpty(imei)) {
                imei = "1234567890";
            }
            AndroidVersion = DeviceInfo.androidVersion;
            KernalVersion = DeviceInfo.osVersion;
            // An "Unavailable" kernel version is replaced by a fixed version string, and an
            // "unknown" bootloader (any case) is treated the same way below.
            if (KernalVersion.equals("Unavailable")) {
                KernalVersion = "3.0.13";
            }
            InternalSdCardPath = DeviceInfo.GetBBkInternalSdDirectory();
            ExternalSdcardPath = DeviceInfo.GetBBkExternalSdDirectory();

            // These capability flags are constants, not probed. Mail, file manager, MMS and
            // contact versions are always reported as "1", and calendar as "0".
            SupportMail =String.valueOf(1);
            SupportCalendar = String.valueOf(0);
            SupportFileManager= String.valueOf(1);
            SupportMMS= String.valueOf(1);
            ContactsHaveVersion = String.valueOf(1);
            PCToolsVersion = "1.0";
            if (bootLoader.equalsIgnoreCase("unknown")) {
                bootLoader = "1.0.0";
            }
            // Fully qualified because the imported DeviceInfo is the util one. This
            // storage-package class is used in this method only for the CPU and total-RAM figures.
            com.vivo.PCTools.storage.DeviceInfo myPhoneInfo = new com.vivo.PCTools.storage.DeviceInfo();
            CpuInfo = myPhoneInfo.getCpuInfo()[0];
            // Only the first entry of getCpuInfo is sent. RamInfo stays null if getTotalMemory
            // throws.
            RamInfo = null;
            try {
                RamInfo = myPhoneInfo.getTotalMemory();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // A version element comes first, then the PhoneInfo children in a fixed flat order,
            // then Accounts. Any exception ends this case early, so the later elements and the
            // Accounts element are not written.
            try {
                mSerializer.startTag("", "version");
                mSerializer.text("1");
                mSerializer.endTag("", "version");
                mSerializer.startTag("", "PhoneInfo");
                mSerializer.startTag("", "model");
                mSerializer.text(model);
                mSerializer.endTag("", "model");
                mSerializer.startTag("", "FirmwareVersion");
                // FirmwareVersion and vivoversion are both filled from DeviceInfo.firmwareVersion.
                mSerializer.text(DeviceInfo.firmwareVersion);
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
                // Cloud backup counts as supported when that package's versionCode is 15 or
                // higher. getVerCode returns -1 when the package is missing, which gives 0.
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

                // One account element is written per account AccountManager returns, with name and
                // type attributes. An empty array gives an empty Accounts element.
                mSerializer.startTag("", "Accounts");

                AccountManager accountManager = AccountManager.get(mContext);
                final Account[] accounts = accountManager.getAccounts();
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
        case SEND_PHONE_MEMORY_ID:
            // Unlike the static createXmlFile below, this case also writes an InternalCard section
            // with music, video and picture sizes. Both use version "3".
            StorageInfo storageInfo;
            try {
                // StorageInfo's fields are read right after construction and passed to attribute
                // unchanged, so each one is already a String.
                storageInfo = new StorageInfo(mContext);
                mSerializer.startTag("", "MemoryStorage");
                mSerializer.attribute("", "version", "3");

                mSerializer.startTag("", "Status");
                mSerializer.attribute("", "ready", storageInfo.storageStatus);
                mSerializer.endTag("", "Status");

                mSerializer.startTag("", "PhoneMemory");
                mSerializer.attribute("", "total",
                        storageInfo.totalSpace);
                mSerializer.attribute("", "used",
                        storageInfo.usedSpace);
                mSerializer.attribute("", "free",
                        storageInfo.freeSpace);
                mSerializer.endTag("", "PhoneMemory");

                mSerializer.startTag("", "InternalCard");
                mSerializer.attribute("", "path", storageInfo.innerSdPath);
                // The internal card's total and used figures come from the phoneMmc fields, but
                // its free figure comes from innerSdFreeSpace.
                mSerializer.attribute("", "total", storageInfo.phoneMmcSpace);
                mSerializer.attribute("", "used",
                        storageInfo.phoneMmcUsedSpace);
                mSerializer.attribute("", "free",
                        storageInfo.innerSdFreeSpace);

                mSerializer.startTag("", "music");
                mSerializer.attribute("", "space",
                        storageInfo.phoneMusicSpace);
                mSerializer.endTag("", "music");

                mSerializer.startTag("", "video");
                mSerializer.attribute("", "space",
                        storageInfo.phoneVideoSpace);
                mSerializer.endTag("", "video");

                mSerializer.startTag("", "picture");
                mSerializer.attribute("", "space",
                        storageInfo.phonePictureSpace);
                mSerializer.endTag("", "picture");

                mSerializer.endTag("", "InternalCard");

                mSerializer.startTag("", "ExternalCard");
                mSerializer.attribute("", "path", storageInfo.externalSdPath);
                mSerializer
                        .attribute("", "total", storageInfo.sdCardTotalSpace);
                mSerializer.attribute("", "used", storageInfo.sdCardUsedSpace);
                mSerializer.attribute("", "free", storageInfo.sdCardFreeSpace);

                mSerializer.startTag("", "music");
                mSerializer.attribute("", "space",
                        storageInfo.sdCardMusicSpace);
                mSerializer.endTag("", "music");

                mSerializer.startTag("", "video");
                mSerializer.attribute("", "space",
                        storageInfo.sdCardVideoSpace);
                mSerializer.endTag("", "video");

                // Only the external card reports a software size; the internal card does not.
                mSerializer.startTag("", "software");
                mSerializer.attribute("", "space",
                        storageInfo.sdCardSoftwareSpace);
                mSerializer.endTag("", "software");

                mSerializer.startTag("", "picture");
                mSerializer.attribute("", "space",
                        storageInfo.sdCardPictureSpace);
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

    private void installSystemUpdatePackage(String UpdatePath) {
        // A null path does nothing. HandleMessage calls this only after the MD5 check passes, by
        // which point the path is known to be non-null.
        if (UpdatePath != null) {
            LogUtil.logD(TAG, "installSystemUpdatePackage===");
            Intent intent = new Intent(UPDATA_ACTION);
            // On mt6573 hardware (matched in any case) a fixed relative path is sent instead of
            // the PC's path; all other hardware gets the PC's path unchanged.
            if (DeviceInfo.hardware.equalsIgnoreCase("mt6573")) {
                String updatePath = "../sdcard/update.zip";
                intent
                        .putExtra(
                                "bbk.system.update.PACKAGE_NAME",
                                updatePath);
            } else {
                intent.putExtra("bbk.system.update.PACKAGE_NAME",
                        UpdatePath);
            }
            // Only broadcasts the intent; no result of the update comes back to this method.
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns whether the file at Path has the MD5 the PC sent, and stores that File in
     * NEW_UPDATE_FILE as a side effect.
     */
    private Boolean setUpdatePackageResultProtocal(Packet receive,
            String Path, String MD5) {
        boolean result = false;
        NEW_UPDATE_FILE = new File(Path);
        char[] mdFive = MD5.toCharArray();
        result = Md5Utils.verifyMDFive(String.valueOf(mdFive),
                NEW_UPDATE_FILE);
        LogUtil.logD(TAG, "checkMd5 result = " + result);
        return result;
    }

    /**
     * Fills the given packet in place as a storage push, using the same module and relyCode as a
     * CMD_GET_MEMORY request. The file name ends in the message id, so message id 7 gives
     * cachePath + ".myphone_send_storage_7.xml". The 4-byte append holds the file's size and the
     * body holds the file name's bytes.
     */
    public static Packet GetMemoeyInfo(Packet paramProto, Context context) {
        String mXmlFileName = BaseApplication.cachePath + ".myphone_send_"
                + "storage_" + paramProto.getMegIdInt() + ".xml";
        createXmlFile(mXmlFileName, context);
        paramProto.setVersion((short) 1);
        // Writes the packet's own message id back, so the caller's id is kept.
        paramProto.setMegId(paramProto.getMegIdInt());
        paramProto.setModule((short) 3);
        paramProto.setRelyCode((byte) 4);
        paramProto.setCmd((byte) 0);
        paramProto.setHeadLength((short) 4);
        byte[] append = new byte[4];
        // The file size is cast to int. A file that failed to be written gives 0.
        ByteUtils.intToByte((int) getXmlFileSize(mXmlFileName, context),
                append, 0);
        paramProto.setAppend(append, append.length);
        // Body length and body both come from the default-charset bytes of the file name.
        paramProto.setBodyLength(mXmlFileName.getBytes().length);
        paramProto.setBody(mXmlFileName.getBytes(), mXmlFileName.getBytes().length);
        int len = mXmlFileName.getBytes().length;
        return paramProto;
    }

    /**
     * Pushed when the accounts change: the phone-info reply (module 3, relyCode 1), whose XML ends
     * with the accounts.
     */
    public static Packet sendAccountsInfo(Context context) {
        // A new packet gets a fresh message id, since no request is being answered.
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setMegId(ServiceHandler.getMsgId());
        packet.setModule((short) 3);
        packet.setCmd((byte) 0);
        packet.setRelyCode(CMD_GET_VERSION);
        // A worker with a null channel is built only to reach the instance createXmlFile; nothing
        // is sent through it here.
        String file = new MyPhoneHandler(packet, null, context).createXmlFile(".myphone_send_",
                SEND_PHONE_INFO_ID, packet.getMegIdInt());
        // Only the body is set here; unlike GetMemoeyInfo, no append or head length is filled in.
        packet.setBodyLength(file.getBytes().length);
        packet.setBody(file.getBytes(), file.getBytes().length);
        return packet;
    }

    /**
     * Returns the file's length in bytes, or 0 when no file exists at that path.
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
     * Writes the storage XML to mXmlFileName: Status, PhoneMemory, and ExternalCard with its four
     * category sizes, but no InternalCard section. Errors are only printed, so the file may be
     * missing or partial, and getXmlFileSize then reports 0 or the partial size.
     */
    @SuppressWarnings("resource")
    private static void createXmlFile(String mXmlFileName, Context context) {
        XmlSerializer serializer = null;
        FileOutputStream os = null;
        OutputStreamWriter osw = null;
        serializer = Xml.newSerializer();
        StorageInfo storageInfo = new StorageInfo(context);
        try {
            os = new FileOutputStream(new File(mXmlFileName));
            osw = new OutputStreamWriter(os);
            serializer.setOutput(osw);
            // <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "MemoryStorage");
            serializer.attribute("", "version", "3");
            serializer.startTag("", "Status");
            serializer.attribute("", "ready", storageInfo.storageStatus);
            serializer.endTag("", "Status");

            serializer.startTag("", "PhoneMemory");
            serializer.attribute("", "total", storageInfo.totalSpace);
            serializer.attribute("", "used", storageInfo.usedSpace);
            serializer.attribute("", "free", storageInfo.freeSpace);
            serializer.endTag("", "PhoneMemory");

            serializer.startTag("", "ExternalCard");
            serializer.attribute("", "path", storageInfo.externalSdPath);
            serializer.attribute("", "total", storageInfo.sdCardTotalSpace);
            serializer.attribute("", "used", storageInfo.sdCardUsedSpace);
            serializer.attribute("", "free", storageInfo.sdCardFreeSpace);

            serializer.startTag("", "music");
            serializer.attribute("", "space", storageInfo.sdCardMusicSpace);
            serializer.endTag("", "music");

            serializer.startTag("", "video");
            serializer.attribute("", "space", storageInfo.sdCardVideoSpace);
            serializer.endTag("", "video");

            serializer.startTag("", "software");
            serializer.attribute("", "space", storageInfo.sdCardSoftwareSpace);
            serializer.endTag("", "software");

            serializer.startTag("", "picture");
            serializer
                    .attribute("", "space", storageInfo.sdCardPictureSpace);
            serializer.endTag("", "picture");

            serializer.endTag("", "ExternalCard");

            serializer.endTag("", "MemoryStorage");
            serializer.endDocument();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer flushes its buffer into the stream; closing os again afterwards
            // has no further effect.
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
     * Returns the installed versionCode of pkgName, or -1 when no such package is installed.
     */
    public static int getVerCode(Context context, String pkgName) {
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
