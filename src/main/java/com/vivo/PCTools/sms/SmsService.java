/*
 * Handles SMS, MMS, SIM-card and favorite-message requests that arrive as Packet objects from a PC
 * connection. Most instance methods send exactly one reply through the handler passed to the
 * constructor. Arguments come from the request's append bytes (message ids as UTF-8 text, split on
 * ";" or "-") or from its body (the path of a file the PC pushed). Each method acts on the Android
 * SMS/MMS content providers and answers with a Packet that copies the request's message id and
 * carries a rely code. Large results are written to files under BaseApplication.cachePath whose
 * names start with ".sms_send_", and the reply body carries the file path. The static methods need
 * no instance: they read a settings switch, turn an intent's result into a folder move and a PC
 * post, build a new-message packet, and serialise a thread plus its messages to JSON, which
 * smsSendMessage uses after queuing its sends.
 */
package com.vivo.PCTools.sms;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.ServiceHandler;
import com.vivo.PCTools.mms.MmsHelper;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.CloudBackup;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 短信的Service
 */

public class SmsService {
    /*************************************************************
     *		handle sms message
     *************************************************************/
    private SmsMessageHandler pcChannel;
    /**
     * Taken from the handler at construction; every content-provider call in the instance methods
     * resolves through it.
     */
    private Context context;

    /**
     * The handler both supplies the Context and receives the reply packets of the instance
     * methods, so it must be non-null and able to send before any request is dispatched.
     */
    public SmsService(SmsMessageHandler pcChannel) {
        this.pcChannel = pcChannel;
        context = pcChannel.getmContext();
    }

    /**
     * 説明：讀取sms的具體內容，Json轉存成json文件
     */
    public static void Uri2JsonString(ArrayList<Uri> s, long threadId, Context mContext, String out) {
        // Writes one JSON object to the path out. Its "thread" key holds conversation threadId
        // with its participants' addresses, and its "sms" key holds one object per URI in s, in
        // list order. Nothing is written when the conversation query has no row, and any exception
        // deletes the partly written file. Callers can therefore treat the file's existence as the
        // success signal, as smsSendMessage does.
        File outf = null;
        Cursor smscursor = null;
        Cursor conversation = null;
        try {
            outf = new File(out);
            JSONObject json = new JSONObject();
            boolean isAfter4_1;
            // The conversation query depends on the version code of an installed package. A value
            // of 10, or any value from 100 up, adds querytype=all to the URI. Anything else, such
            // as 9 or 50, uses the plain simple=true URI.
            int verCode = com.vivo.PCTools.util.DeviceInfo.getVerCode(mContext, "com.iqoo.secure");
            if (verCode == 10 || verCode >= 100) {
                isAfter4_1 = true;
            } else {
                isAfter4_1 = false;
            }
            if (true == isAfter4_1) {
                conversation = mContext.getContentResolver().query(SmsUris.conversationsUri.buildUpon().appendQueryParameter("simple", "true").appendQueryParameter("querytype", "all").build(), null, "_id = ?", new String[]{String.valueOf(threadId)}, null);
            } else {
                conversation = mContext.getContentResolver().query(SmsUris.conversationsUri.buildUpon().appendQueryParameter("simple", "true").build(), null, "_id = ?", new String[]{String.valueOf(threadId)}, null);
            }
            // Only the first row is used; the selection on _id names a single thread.
            if (conversation.moveToFirst()) {
                JSONObject thread = new JSONObject();
                int c_id = conversation.getInt(conversation.getColumnIndex("_id"));
                long date = conversation.getLong(conversation.getColumnIndex("date"));
                int message_count = conversation.getInt(conversation.getColumnIndex("message_count"));
                int read = conversation.getInt(conversation.getColumnIndex("read"));
                int has_attachment = conversation.getInt(conversation.getColumnIndex("has_attachment"));
                int error = conversation.getInt(conversation.getColumnIndex("error"));
                // unreadcount and is_encrypted are optional columns; where the provider lacks them
                // the JSON gets 0 instead of a lookup on column index -1.
                int unreadcount = conversation.getColumnIndex("unreadcount") != -1 ? conversation
                        .getInt(conversation.getColumnIndex("unreadcount")) : 0;
                int is_encrypted = conversation.getColumnIndex("is_encrypted") != -1 ? conversation
                        .getInt(conversation.getColumnIndex("is_encrypted")) : 0;

                thread.put("_id", c_id);
                thread.put("date", date);
                thread.put("message_count", message_count);
                thread.put("read", read);
                thread.put("has_attachment", has_attachment);
                thread.put("error", error);
                thread.put("unreadcount", unreadcount);
                thread.put("is_encrypted", is_encrypted);

                // recipient_ids is a space-separated list of ids. For example, "3 8" queries
                // canonicalAddressUri/3 and canonicalAddressUri/8, taking the address from column
                // 0 of each result.
                String recipient_ids = conversation.getString(conversation.getColumnIndex("recipient_ids"));
                String[] temp = recipient_ids.split(" ");

                Cursor canonical = null;
                JSONArray address = new JSONArray();
                // m advances only on a hit, so ids with no canonical row are skipped and the array
                // has no holes. With "3 8" and no row for 3, the array is just the address of 8 at
                // index 0.
                int m = 0;
                for (String id : temp) {
                    canonical = mContext
                            .getContentResolver()
                            .query(Uri.withAppendedPath(SmsUris.canonicalAddressUri, id),
                                    null, null, null, null);
                    if (canonical != null) {
                        if (canonical.moveToFirst())
                            address.put(m++, canonical.getString(0));
                        canonical.close();
                        canonical = null;
                    }
                }
                thread.put("address", address);
                json.put("thread", thread);

                JSONArray sms = new JSONArray();
                // Each URI is queried on its own. A URI whose cursor is empty leaves index i
                // unset, and JSONArray.put(index, value) pads skipped positions with null, so
                // entry i still lines up with s.get(i).
                for (int i = 0; i < s.size(); i++) {
                    smscursor = mContext.getContentResolver().query(s.get(i), null, null, null,
                            null);

                    if (smscursor.moveToFirst()) {
                        JSONObject contact = new JSONObject();

                        int id = smscursor.getInt(smscursor.getColumnIndex("_id"));
                        int thread_id = smscursor.getInt(smscursor.getColumnIndex("thread_id"));
                        String address1 = smscursor.getString(smscursor.getColumnIndex("address"));
                        long date1 = smscursor.getLong(smscursor.getColumnIndex("date"));
                        int read1 = smscursor.getInt(smscursor.getColumnIndex("read"));
                        int status = smscursor.getInt(smscursor.getColumnIndex("status"));
                        int type = smscursor.getInt(smscursor.getColumnIndex("type"));
                        String body = smscursor.getString(smscursor.getColumnIndex("body"));
                        int error_code = smscursor.getInt(smscursor.getColumnIndex("error_code"));
                        int seen = smscursor.getInt(smscursor.getColumnIndex("seen"));
                        // sim_id is read from column sim_id, else from sub_id, else set to -1.
                        // encrypted likewise falls back from encrypted to is_encrypted to 0, so
                        // both keys are present in every message object.
                        int sub_id = smscursor.getColumnIndex("sim_id") != -1 ? smscursor
                                .getInt(smscursor.getColumnIndex("sim_id"))
                                : (smscursor.getColumnIndex("sub_id") != -1 ? smscursor
                                .getInt(smscursor.getColumnIndex("sub_id")) : -1);
                        int encrypted = smscursor.getColumnIndex("encrypted") != -1 ? smscursor
                                .getInt(smscursor.getColumnIndex("encrypted"))
                                : (smscursor.getColumnIndex("is_encrypted") != -1 ? smscursor
                                .getInt(smscursor.getColumnIndex("is_encrypted")) : 0);
                        contact.put("_id", id);
                        contact.put("thread_id", thread_id);
                        contact.put("address", address1);
                        contact.put("date", date1);
                        contact.put("read", read1);
                        contact.put("status", status);
                        contact.put("type", type);
                        contact.put("error_code", error_code);
                        contact.put("seen", seen);
                        contact.put("sim_id", sub_id);
                        contact.put("encrypted", encrypted);
                        // The body is passed through ByteUtils.trimIllegalChar before it goes into
                        // the JSON; the other fields are stored as read.
                        contact.put("body", ByteUtils.trimIllegalChar(body));
                        sms.put(i, contact);
                    }
                    smscursor.close();

                }
                json.put("sms", sms);

                // The text is encoded with getBytes' platform default charset, and the stream is
                // closed even if write throws. That exception then reaches the outer catch, which
                // deletes the file.
                FileOutputStream fos = new FileOutputStream(outf);
                try {
                    fos.write(json.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting on failure keeps a truncated file from being taken as a finished result by
            // a caller that checks for its existence.
            if (outf != null) {
                outf.delete();
            }
        } finally {
            // smscursor can still be open here only when an exception skipped its close inside the
            // loop; conversation is closed here on every path.
            if (null != smscursor)
                smscursor.close();
            if (conversation != null) {
                conversation.close();
            }
        }
    }

    /**
     * 説明：返回收藏开关
     *
     * @param context
     * @return
     */
    public static int getFavoriteEnable(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://mms-sms/security"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("enable") != -1) {
                return cursor.getInt(cursor.getColumnIndex("enable"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }


    /**
     * 説明：發送結果的处理回调
     *
     * @param context
     * @param intent
     */
    public static void handleSmsSent(Context context, Intent intent) {
        // Reads the message URI and extras from the intent; getData must be non-null because it is
        // logged first. Missing extras default to errorCode 0, lastone false, result -1 and
        // thread_id -1, which becomes the text "-1".
        Uri uri = intent.getData();
        Log.d("SmsService", "uri = " + uri.toString());
        int error_type = intent.getIntExtra("errorCode", 0);
        boolean isLastSms = intent.getBooleanExtra("lastone", false);
        int status = intent.getIntExtra("result", -1);
        String threadId = String.valueOf(intent.getLongExtra("thread_id", -1));

        Log.d("SmsService", "result = " + status + " lastone: " + isLastSms);

        // The result code picks the folder passed to MmsContract.Sms.moveMessageToFolder together
        // with error_type. Result -1 moves the message to folder 2, codes 1 to 4 move it to folder
        // 5, and 0 or any other code leaves it where it is.
        switch (status) {
            case -1:
                MmsContract.Sms.moveMessageToFolder(context, uri,
                        2, error_type);
                break;
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                MmsContract.Sms.moveMessageToFolder(context, uri,
                        5, error_type);
                break;
        }

        if (isLastSms) {
            String response = threadId + "&" + uri.getLastPathSegment();
            Packet pack = new Packet();
            pack.setVersion((short) 1);
            pack.setMegId(ServiceHandler.getMsgId());
            int msgLen = response.getBytes().length;
            pack.setHeadLength((short) msgLen);
            pack.setModule((short) 2);
            pack.setCmd(SmsMmsCommander.CMD_SEND_MESSAGE);
            // Rely 0 only for result -1; every other result, including 0, reports 5.
            pack.setRelyCode(status == -1 ? (byte) 0
                    : (byte) 5);
            pack.setBodyLength(0);
            pack.setAppend(response.getBytes(), msgLen);
            // The packet goes out through the static ServiceHandler.PostToPC, since a static
            // method has no instance channel.
            ServiceHandler.PostToPC(pack);
        }
    }

    /**
     * 説明：获取新消息的具体内容
     *
     * @return
     */
    public static Packet smsNewMessageNotify(Context context, String uristr) {
        // Builds a cmd 11 packet for the message at uristr. The message's fields go into a JSON
        // file under cachePath, named ".sms_send_" plus the current millis. The append carries the
        // thread id as text and the body carries the file path.
        Log.d("SmsService", "smsNewMessageNotify");
        Packet pack = new Packet();
        pack.setVersion((short) 1);
        pack.setMegId(ServiceHandler.getMsgId());
        pack.setHeadLength((short) 0);
        pack.setModule((short) 2);
        pack.setCmd((byte) 11);
        pack.setRelyCode((byte) 0);
        pack.setBodyLength(0);
        Cursor cursor = null;
        JSONObject json = new JSONObject();
        int c_id;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uristr), null, null, null, null);
            // When there is no row, c_id becomes -1 and the JSON stays empty. The file then holds
            // "{}" and the append is "-1".
            if (cursor != null && cursor.moveToFirst()) {
                int sms_id = cursor.getInt(cursor.getColumnIndex("_id"));
                c_id = cursor.getInt(cursor.getColumnIndex("thread_id"));
                String address1 = cursor.getString(cursor.getColumnIndex("address"));
                long date1 = cursor.getLong(cursor.getColumnIndex("date"));
                int read1 = cursor.getInt(cursor.getColumnIndex("read"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                int error_code = cursor.getInt(cursor.getColumnIndex("error_code"));
                int seen = cursor.getInt(cursor.getColumnIndex("seen"));
                // Same column fallbacks as Uri2JsonString: sim_id, then sub_id, then -1; and
                // encrypted, then is_encrypted, then 0.
                int sub_id = cursor.getColumnIndex("sim_id") != -1 ? cursor
                        .getInt(cursor.getColumnIndex("sim_id"))
                        : (cursor.getColumnIndex("sub_id") != -1 ? cursor.getInt(cursor
                        .getColumnIndex("sub_id")) : -1);
                int encrypted = cursor.getColumnIndex("encrypted") != -1 ? cursor
                        .getInt(cursor.getColumnIndex("encrypted"))
                        : (cursor.getColumnIndex("is_encrypted") != -1 ? cursor
                        .getInt(cursor.getColumnIndex("is_encrypted")) : 0);

                json.put("_id", sms_id);
                json.put("thread_id", c_id);
                json.put("address", address1);
                json.put("date", date1);
                json.put("read", read1);
                json.put("status", status);
                json.put("type", type);
                json.put("error_code", error_code);
                json.put("seen", seen);
                json.put("sim_id", sub_id);
                json.put("encrypted", encrypted);
                json.put("body", ByteUtils.trimIllegalChar(body));
            } else {
                c_id = -1;
            }

            String json_file = BaseApplication.cachePath + ".sms_send_" + System.currentTimeMillis();
            try {
                File outf = new File(json_file);

                FileOutputStream fos = new FileOutputStream(outf);
                fos.write(json.toString().getBytes());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                pack.setRelyCode((byte) -1);
                return pack;
            } finally {
                String tid = String.valueOf(c_id);
                pack.setHeadLength((short) tid.getBytes().length);
                pack.setAppend(tid.getBytes(), tid.getBytes().length);
                pack.setBodyLength(json_file.getBytes().length);
                pack.setBody(json_file.getBytes(), json_file.getBytes().length);
            }
            return pack;
        } catch (Exception e) {
            e.printStackTrace();
            pack.setRelyCode((byte) -1);
            return pack;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 説明：copy一条短信到收藏
     */
    public void CopySms2Fav(Packet pack) {
        LogUtil.logD("SmsService", "CopySms2Fav");
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setHeadLength(pack.getHeadLengthShort());
        packet.setAppend(pack.getAppend(), pack.getHeadLengthShort());
        packet.setBodyLength(0);
        packet.setRelyCode((byte) 0);
        String uri = new String(pack.getAppend(),
                Charset.forName("UTF-8"));
        Cursor smsCursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            smsCursor = resolver.query(Uri.withAppendedPath(Uri.parse("content://sms/"), uri), null, null, null,
                    null);
            if (smsCursor.moveToFirst()) {
                String number = smsCursor.getString(smsCursor.getColumnIndex("address"));
                long date = smsCursor.getLong(smsCursor.getColumnIndex("date"));
                int type = smsCursor.getInt(smsCursor.getColumnIndex("type"));
                String content = smsCursor.getString(smsCursor.getColumnIndex("body"));
                // Only the encrypted column is consulted. When it is 1, the body goes through
                // StringCodec.forceGetDesString, so the favorite stores and is matched against the
                // decoded text.
                int isBbkEncrypted = (smsCursor.getColumnIndex("encrypted") != -1) ? smsCursor
                        .getInt(smsCursor.getColumnIndex("encrypted")) : 0;
                if (isBbkEncrypted == 1) {
                    content = StringCodec.forceGetDesString(content);
                }

                // A favorite counts as already present when number, date and content all match.
                // The date is compared as its decimal string.
                Cursor cursor = resolver.query(SmsUris.securityUri, null, "number=? AND date=? AND content=?", new String[]{number, String.valueOf(date), content}, null);
                if (cursor.moveToFirst()) {
                    packet.setRelyCode((byte) 2);
                    LogUtil.logD("SmsService", "RELY_FAVEXIST");
                    cursor.close();
                    return;
                } else {
                    cursor.close();
                }

                // save_date is set to the current time, while date keeps the original message's
                // timestamp.
                ContentValues values = new ContentValues();
                values.put("number", number);
                values.put("date", date);
                values.put("save_date", Long.valueOf(System.currentTimeMillis()));
                values.put("type", type);
                values.put("content", content);

                // Rely stays 0 once this insert returns without throwing.
                resolver.insert(SmsUris.securityUri, values);
            } else {
                packet.setRelyCode((byte) 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            if (smsCursor != null) {
                smsCursor.close();
            }
            pcChannel.SendToPC(packet);
        }
    }

    /*******************************************************
     *			输出数据库中所有的短信和彩信
     *@param pack
     *******************************************************/
    public void GetAllSmsAndMMS(Packet pack) {
        // Exports every SMS and MMS through SmsXmlExporter.createSmsMmsXmlFile into a file named
        // from the request's message id; id 42 gives cachePath + ".sms_send_42_SmsMmsXml.xml".
        // Only result 1 sends that path in the body with rely 0. A result of -1, or any other
        // value, sends rely -1 with no body.
        Log.d("SmsService", "GetAllSmsAndMMS");
        int msgId = pack.getMegIdInt();
        String filename = BaseApplication.cachePath + ".sms_send_" + String.valueOf(msgId) + "_SmsMmsXml.xml";
        int result = SmsXmlExporter.createSmsMmsXmlFile(context, filename);
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setHeadLength((short) 0);
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        if (result == -1) {
            packet.setRelyCode((byte) -1);
        } else if (result == 1) {
            packet.setRelyCode((byte) 0);
            packet.setBodyLength(filename.getBytes().length);
            packet.setBody(filename.getBytes(), filename.getBytes().length);
        } else {
            packet.setRelyCode((byte) -1);
        }
        pcChannel.SendToPC(packet);
    }

    /**
     * 説明：通知上云备份
     *
     * @param pack
     */
    public void backup2cloud(Packet pack) {
        // The reply goes out only after CloudBackup.waitForBackup returns. Rely is 0 when it
        // returns true and 8 when it returns false.
        LogUtil.logD("SmsService", "sms backup2cloud");
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setMegId(pack.getMegIdInt());
        packet.setHeadLength((short) 0);
        packet.setModule((short) 2);
        packet.setCmd(SmsMmsCommander.CMD_SMS_CLOUD_BACKUP);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        if (!CloudBackup.waitForBackup(context, "BBKCloudReceiverForSms.cloud.bbk.com",
                "com.vivo.PCTools.sms.backup_finish")) {
            packet.setRelyCode((byte) 8);
        }
        pcChannel.SendToPC(packet);
    }

    /****************************************
     * 		复制数据库中收藏的消息
     *@param pack
     ****************************************/
    public void copyFavoriteMessage(Packet pack) {
        Log.d("SmsService", "copySimMessage");
        // The body holds the UTF-8 path of an XML file. Its first getBodyLength bytes are copied
        // out, so the body array must be at least that long.
        int msgLength = pack.getBodyLength();
        int msgId = pack.getMegIdInt();
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setMegId(pack.getMegIdInt());
        packet.setHeadLength((short) 0);
        packet.setModule((short) 2);
        packet.setCmd(SmsMmsCommander.CMD_COPYTO_MYFAVORITE);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);

        byte[] temp = new byte[msgLength];
        System.arraycopy(pack.getBody(), 0, temp, 0, msgLength);
        String fileName = "";
        try {
            fileName = new String(temp, 0, msgLength, "utf-8");
            File file = new File(fileName);
            FileInputStream fis = null;
            DataInputStream dis = null;
            fis = new FileInputStream(file);
            dis = new DataInputStream(new BufferedInputStream(fis));
            SmsXmlParser xmlParser = new SmsXmlParser();
            // SmsXmlParser.phraseInsertFavoriteMessage turns the XML into one ContentValues row
            // for the favorites URI. A null insert result returns early, and the finally still
            // sends the reply with rely -1.
            ContentValues values = xmlParser.phraseInsertFavoriteMessage(dis);
            Uri uri = context.getContentResolver().insert(SmsUris.securityUri, values);

            // 插入数据库失败
            if (uri == null) {
                packet.setRelyCode((byte) -1);
                return;
            }
            // After a successful insert the whole favorites list is exported again, into a file
            // named from the message id. The PC thus receives the full list, not just the new row.
            String xmlName = BaseApplication.cachePath + ".sms_send_" + String.valueOf(msgId) + "_FavoriteSms.xml";
            int result = SmsXmlExporter.createMyFavoriteMessagesXmlFile(context, xmlName);
            // Exporter results map as follows: -1 gives rely -1, 0 gives rely 3, and 1 gives rely
            // 0 with the path in the body. Any other value is only logged, and the reply goes out
            // with rely 0 and no body.
            if (result == -1) {
                packet.setRelyCode((byte) -1);
            } else if (result == 0) {
                packet.setRelyCode((byte) 3);
            } else if (result == 1) {
                packet.setBodyLength(xmlName.getBytes().length);
                packet.setRelyCode((byte) 0);
                packet.setBody(xmlName.getBytes(), xmlName.getBytes().length);
            } else {
                LogUtil.logD("SmsService", "------return error value---");
            }

        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            // The reply is sent first, then the input XML file is removed on every path. If the
            // path was never decoded, fileName is empty and there is nothing to delete.
            pcChannel.SendToPC(packet);
            try {
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void copySimMessage(Packet pack) {
    }

    /*****************************************************************
     *			删除SIM卡中的短信（多个id以分号分隔）
     *@param pack
     *****************************************************************/
    public void deleteSimMessage(Packet pack) {
        // The append holds SIM message ids as UTF-8 text, and the branch depends on its byte
        // length, not on the id count. A one-byte append such as "7" deletes iccUri/7 directly.
        // Anything longer, even a single "12", is split on ";" and passed with the
        // "ForMultiDelete" selection to ProviderUtil.delete.
        byte[] append = pack.getAppend();
        int result;
        if (append != null && append.length != 0) {
            if (append.length > 1) {
                Uri uri = SmsUris.iccUri.buildUpon().build();
                result = -1;
                try {
                    String[] ids = new String(append, "utf-8").split(";");
                    ContentResolver contentResolver = context.getContentResolver();
                    com.vivo.PCTools.util.ProviderUtil.delete(context, contentResolver, uri, "ForMultiDelete", ids);
                    // Success on this path means only that ProviderUtil.delete returned without
                    // throwing.
                    result = 1;
                } catch (Exception e) {
                    // result stays -1
                }
            } else {
                result = -1;
                try {
                    int id = Integer.parseInt(new String(append));
                    if (id != -1) {
                        Uri uri = SmsUris.iccUri.buildUpon().appendPath(String.valueOf(id)).build();
                        context.getContentResolver().delete(uri, null, null);
                        result = 1;
                    } else {
                        result = -1;
                    }
                } catch (Exception e) {
                    // result stays -1
                }
            }
        } else {
            result = -1;
        }
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setHeadLength((short) 0);
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(SmsMmsCommander.CMD_DELETE_SIMMESSAGE);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        // Rely is 0 for success. It is -1 for a null or empty append, a parse failure, or any
        // thrown exception.
        if (result == 1) {
            packet.setRelyCode((byte) 0);
        } else {
            packet.setRelyCode((byte) -1);
        }
        pcChannel.SendToPC(packet);
    }

    /*****************************************************************
     *			输出收藏的消息
     *@param pack
     *****************************************************************/
    public void getMyFavoriteMessage(Packet pack) {
        Log.d("SmsService", "----getMyFavoriteMessage----");
        // When favorites are unsupported, the exporter is skipped and result 0 is used, which
        // sends rely -1, as does any result other than 1. Result 1 sends the path of
        // ".sms_send_<msgId>_FavoriteSms.xml", the same name copyFavoriteMessage writes for a
        // given message id.
        int msgId = pack.getMegIdInt();
        String filename = BaseApplication.cachePath + ".sms_send_" + String.valueOf(msgId) + "_FavoriteSms.xml";
        int result;
        if (com.vivo.PCTools.util.DeviceInfo.isFavoriteSupported) {
            result = SmsXmlExporter.createMyFavoriteMessagesXmlFile(context, filename);
        } else {
            result = 0;
        }
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setHeadLength((short) 0);
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(SmsMmsCommander.CMD_GET_MYFAVORITE);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        if (result == 0) {
            packet.setRelyCode((byte) -1);
        } else if (result == 1) {
            packet.setBodyLength(filename.getBytes().length);
            packet.setBody(filename.getBytes(), filename.getBytes().length);
        } else {
            packet.setRelyCode((byte) -1);
        }
        pcChannel.SendToPC(packet);
    }

    /********************************************************************
     * 		获取彩信的具体内容
     *@param pack
     *********************************************************************/
    public void getSingleMMSByID(Packet pack) {
        // The append is the MMS _id in UTF-8, appended to MmsContract.Mms.CONTENT_URI.
        // MmsHelper.createSingleMMSPduFile returns PDU bytes, which go out with the reply through
        // the two-argument SendToPC. A null result sends the reply alone with rely -1.
        LogUtil.logD("SmsService", "getSingleMMSByID");
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setHeadLength(pack.getHeadLengthShort());
        packet.setAppend(pack.getAppend(), pack.getHeadLengthShort());
        packet.setBodyLength(0);
        packet.setRelyCode((byte) 0);
        String _id = new String(pack.getAppend(),
                Charset.forName("UTF-8"));
        Uri uri = Uri.withAppendedPath(MmsContract.Mms.CONTENT_URI,
                _id);
        byte[] pduBytes = MmsHelper.createSingleMMSPduFile(context, uri);
        if (pduBytes != null) {
            packet.setRelyCode((byte) 0);
            pcChannel.SendToPC(packet, pduBytes);
        } else {
            packet.setRelyCode((byte) -1);
            pcChannel.SendToPC(packet);
        }
    }

    /***************************************************************
     *				把短信存入到数据库中
     *@param pack
     *****************************************************************/
    public void smsInsertSms(Packet pack) {

        Log.d("SmsService", "smsInsertSms");
        // The body holds the UTF-8 path of an XML file. SmsXmlParser.parse turns it into
        // content-provider operations, which are applied as one batch to the "sms" authority.
        int msgLength = pack.getBodyLength();
        int msgId = pack.getMegIdInt();
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setMegId(msgId);
        packet.setHeadLength((short) 0);
        packet.setModule((short) 2);
        packet.setCmd(SmsMmsCommander.CMD_INSERT_SMS);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        byte[] temp = new byte[msgLength];
        System.arraycopy(pack.getBody(), 0, temp, 0, msgLength);
        try {
            String fileName = "";
            fileName = new String(temp, 0, msgLength, "utf-8");

            File file = new File(fileName);
            FileInputStream fis = null;
            DataInputStream dis = null;
            fis = new FileInputStream(file);
            dis = new DataInputStream(new BufferedInputStream(fis));
            SmsXmlParser xmlParser = new SmsXmlParser();
            ArrayList<ContentProviderOperation> operations = null;
            operations = xmlParser.parse(dis);
            ContentResolver resolver = context.getContentResolver();
            // Batch failures set rely -1 but still reach the delete below. An error while opening
            // or parsing the file skips the delete and leaves the input file in place.
            try {
                resolver.applyBatch("sms", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
                packet.setRelyCode((byte) -1);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                packet.setRelyCode((byte) -1);
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            // The reply is sent on every path, after the batch and the deletion have run.
            pcChannel.SendToPC(packet);
        }
    }

    /***************************************************************
     * 		从PC发过来的彩信，存入数据库
     * @param pack
     ****************************************************************/
    public void insertMMSFromPC(Packet pack) {
        Log.v("SmsService", "insertMMSFromPC");
        // The body gives the UTF-8 path of a file holding MMS data. The file is read whole into
        // memory and passed to MmsHelper.insertMMStoDB.
        int msgLength = pack.getBodyLength();
        int msgId = pack.getMegIdInt();
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setMegId(msgId);
        packet.setHeadLength((short) 0);
        packet.setModule((short) 2);
        packet.setCmd(SmsMmsCommander.CMD_INSERT_MMS);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        byte[] temp = new byte[msgLength];
        System.arraycopy(pack.getBody(), 0, temp, 0, msgLength);
        try {
            String fileName = new String(temp, 0, msgLength, "utf-8");

            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            // The buffer is one byte longer than the file, and the loop reads until the buffer is
            // full or read returns 0 or -1. A 100-byte file fills positions 0 to 99, then the
            // end-of-file read stops the loop. All 101 bytes, the last still 0, are passed on.
            byte[] tem = new byte[(int) file.length() + 1];
            try {
                int off = 0;
                int n;
                while (off < tem.length && (n = fis.read(tem, off, tem.length - off)) > 0) {
                    off += n;
                }
            } finally {
                fis.close();
            }
            int result = MmsHelper.insertMMStoDB(context, tem);
            // Insert results map as follows: -1 gives rely -1, 0 gives 1, 1 gives 0, and any other
            // value gives -1.
            if (result == -1) {
                packet.setRelyCode((byte) -1);
            } else if (result == 0) {
                packet.setRelyCode((byte) 1);
            } else if (result == 1) {
                packet.setRelyCode((byte) 0);
            } else {
                packet.setRelyCode((byte) -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            pcChannel.SendToPC(packet);
        }
    }

    /*****************************************************************
     *			判斷手机号是否合法
     *@param number
     * @return
     ******************************************************************/
    public boolean isValidPhoneNumber(String number) {
        // Accepts a non-empty string of ASCII digits with an optional leading '+'. "+12345" and
        // "12345" pass; "123 45", "12-34", null and "" fail. A lone "+" passes, because the loop
        // starts after it and finds nothing to reject.
        boolean ret = false;
        if (!TextUtils.isEmpty(number)) {
            char[] numberchar = number.toCharArray();
            for (int i = ((numberchar[0] == '+') ? 1 : 0); i < numberchar.length; i++) {
                if (!((numberchar[i] >= '0') && (numberchar[i] <= '9')))
                    return ret;
            }
            ret = true;
        }
        return ret;
    }

    /*****************************************************************
     *			发送一条消息，过程为sms进入queue发送
     ****************************************************************/
    public void smsSendMessage(Packet pack) {
        // The body is the UTF-8 path of a JSON file holding the body text, an address array, an
        // integer slot and an optional thread_id. Unlike most replies here, this one echoes the
        // request's module.
        Log.d("SmsService", "smsSendMessage");
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setHeadLength((short) 0);
        packet.setMegId(pack.getMegIdInt());
        packet.setModule(pack.getModuleShort());
        packet.setCmd(pack.getCmd());
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        String filepath = new String(pack.getBody(),
                Charset.forName("UTF-8"));
        try {
            String frommat = ByteUtils.readFileAsString(filepath);

            JSONObject json = new JSONObject(frommat);
            String body = json.getString("body");
            JSONArray address = json.getJSONArray("address");
            int sub_id = json.getInt("slot");
            ArrayList<String> mSendList = new ArrayList<String>(address.length());
            HashSet<String> mDestList = new HashSet<String>(address.length());
            // mSendList keeps valid numbers in their original order, duplicates included.
            // mDestList is a set used only to find or create the thread. ["123","123","x"] queues
            // two messages, looks up a thread for a single recipient, and drops "x".
            for (int i = 0; i < address.length(); i++) {
                String s = address.getString(i);
                if (isValidPhoneNumber(s)) {
                    mSendList.add(s);
                    mDestList.add(s);
                }
            }

            // Rely -2 means no entry in the address array passed isValidPhoneNumber.
            if (mSendList.size() == 0) {
                packet.setRelyCode((byte) -2);
                pcChannel.SendToPC(packet);
                return;
            }

            Uri uri = null;
            long thread_id = 0;
            // A thread_id present in the JSON is used as given. Otherwise
            // MmsContract.Threads.getOrCreateThreadId derives one from the set of recipients.
            if (json.has("thread_id")) {
                thread_id = json.getInt("thread_id");
            } else {
                thread_id = MmsContract.Threads.getOrCreateThreadId(context, mDestList);
            }

            ArrayList<Uri> list = new ArrayList<Uri>(
                    address.length());
            // The slot is mapped to SIM info. subId is that info's simId, or -1 when no info
            // exists for the slot.
            MmsContract.SIMInfo si = MmsContract.SIMInfo.getSIMInfoBySlot(context, sub_id);
            int subId = si == null ? -1 : (int) si.simId;
            if (com.vivo.PCTools.util.DeviceInfo.isDualSim) {
                for (int i = 0; i < mSendList.size(); i++) {
                    uri = MmsContract.Sms.addMessageToUri(
                            context.getContentResolver(), Uri.parse("content://sms/queued"),
                            mSendList.get(i), body, null, Long.valueOf(System.currentTimeMillis()), true, false, thread_id, subId);
                    list.add(uri);
                }
            } else {
                for (int i = 0; i < mSendList.size(); i++) {
                    uri = MmsContract.Sms.addMessageToUri(
                            context.getContentResolver(), Uri.parse("content://sms/queued"),
                            mSendList.get(i), body, null, Long.valueOf(System.currentTimeMillis()), true, false, thread_id);
                    list.add(uri);
                }
            }

            SmsSendHandler ssh;
            // One SmsSendHandler per recipient starts the send. subId is passed only when SIM info
            // was found; otherwise the handler gets just the slot.
            for (int i = 0; i < mSendList.size(); i++) {
                uri = list.get(i);
                if (si != null) {
                    ssh = new SmsSendHandler(uri, body, mSendList.get(i), context, thread_id, sub_id, subId);
                } else {
                    ssh = new SmsSendHandler(uri, body, mSendList.get(i), context, thread_id, sub_id);
                }
                ssh.sendSms();
            }


            // The queued rows are then serialised by Uri2JsonString into a file named from the
            // current millis. The reply body carries that path, or rely is -1 when the file was
            // not created.
            String result = BaseApplication.cachePath + ".sms_send_" + String.valueOf(System.currentTimeMillis());
            Uri2JsonString(list, thread_id, context, result);

            if (!new File(result).exists()) {
                packet.setRelyCode((byte) -1);
            } else {
                packet.setBodyLength(result.getBytes().length);
                packet.setBody(result.getBytes(), result.getBytes().length);
            }
        } catch (IOException e1) {
            packet.setRelyCode((byte) -1);
            e1.printStackTrace();
        } catch (JSONException e1) {
            packet.setRelyCode((byte) -1);
            e1.printStackTrace();
        } finally {
            pcChannel.SendToPC(packet);
        }
    }

    /*****************************************************************
     *			删除所有短信
     *@param pack
     *****************************************************************/
    public void smsDeleteAllSms(Packet pack) {
        // Deletes every SMS one id at a time, newest first, then every MMS the same way. The first
        // delete that removes nothing sets rely -1 and returns, and the finally closes both
        // cursors and sends the reply. Rows deleted before that point stay deleted, and no MMS is
        // touched when an SMS delete fails.
        Log.d("SmsService", "smsDeleteSms");
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setHeadLength((short) 0);
        packet.setBodyLength(0);
        Cursor mmscursor = null;
        Cursor smscursor = null;
        try {
            Uri smsuri = SmsUris.smsUri;
            ContentResolver resolver = context.getContentResolver();
            smscursor = resolver.query(smsuri, new String[]{"_id"},
                    null, null, "date DESC");

            if (smscursor != null && smscursor.getCount() != 0) {
                smscursor.moveToFirst();
                if (smscursor.isAfterLast()) {
                    smscursor.close();
                }
                int id = 0;
                while (!smscursor.isAfterLast()) {
                    id = smscursor.getInt(0);
                    int deletcount = resolver.delete(Uri.withAppendedPath(SmsUris.smsUri,
                            String.valueOf(id)), null,
                            null);
                    if (deletcount == 0) {
                        packet.setRelyCode((byte) -1);
                        return;
                    }
                    smscursor.moveToNext();
                }
            }
            if (smscursor != null) {
                smscursor.close();
                smscursor = null;
            }

            Uri mmsuri = SmsUris.mmsUri;
            mmscursor = resolver.query(mmsuri, new String[]{"_id"},
                    null, null, "date DESC");

            if (mmscursor != null && mmscursor.getCount() != 0) {
                mmscursor.moveToFirst();
                if (mmscursor.isAfterLast()) {
                    mmscursor.close();
                }
                int id = 0;
                while (!mmscursor.isAfterLast()) {
                    id = mmscursor.getInt(0);
                    int deletcount = resolver.delete(Uri.withAppendedPath(SmsUris.mmsUri,
                            String.valueOf(id)), null,
                            null);
                    if (deletcount == 0) {
                        packet.setRelyCode((byte) -1);
                        return;
                    }
                    mmscursor.moveToNext();
                }
            }
            if (mmscursor != null) {
                mmscursor.close();
                mmscursor = null;
            }
            // Rely is 0 only after both loops ran to the end, which includes the case where either
            // table was empty.
            packet.setRelyCode((byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            if (smscursor != null) {
                smscursor.close();
            }
            if (mmscursor != null) {
                mmscursor.close();
            }
            pcChannel.SendToPC(packet);
        }
    }

    /*****************************************************************
     *			删除收藏中指定的消息
     *@param pack
     ****************************************************************/
    public void smsDeleteFavSms(Packet pack) {
        // The append holds favorite _ids separated by ";". "4;9" deletes rows 4 and 9 from the
        // favorites URI. A row that deletes nothing sets rely -1, but the loop continues and the
        // remaining ids are still removed.
        Log.d("SmsService", "smsDeleteFavSms");
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setHeadLength(pack.getHeadLengthShort());
        packet.setAppend(pack.getAppend(), pack.getHeadLengthShort());
        packet.setBodyLength(0);
        packet.setRelyCode((byte) 0);
        String s = new String(pack.getAppend(),
                Charset.forName("UTF-8"));
        String[] ids = s.split(";");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            for (int i = 0; i < ids.length; i++) {
                int deletecount = contentResolver.delete(SmsUris.securityUri, "_id=?", new String[]{ids[i]});
                if (deletecount == 0) {
                    packet.setRelyCode((byte) -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            pcChannel.SendToPC(packet);
        }
    }

    /***************************************************************
     * 	删除指定的彩信
     * @param pack
     ****************************************************************/
    public void smsDeleteMms(Packet pack) {
        Log.d("SmsService", "smsDeleteMms");
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule(pack.getModuleShort());
        packet.setCmd(pack.getCmd());
        packet.setHeadLength(pack.getHeadLengthShort());
        packet.setAppend(pack.getAppend(), pack.getHeadLengthShort());
        packet.setBodyLength(0);
        packet.setRelyCode((byte) 0);
        String s = new String(pack.getAppend(),
                Charset.forName("UTF-8"));
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(Uri.parse("content://mms/"), s);
        int deletecount = 0;
        try {
            deletecount = contentResolver.delete(uri, null, null);
            if (deletecount == 0) {
                packet.setRelyCode((byte) 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            pcChannel.SendToPC(packet);
        }
    }

    /***********************************************************
     * 			删除SIM卡里面的短信
     *@param pack
     ***********************************************************/
    public void smsDeleteSimSms(Packet pack) {
        // The append is a list of ids joined by "-", followed by "Sim" and a suffix, such as
        // "3-7Sim0". A suffix of Sim0 or Sim-1 selects iccUri; any other selects icc2Uri. The ids
        // are the text before the first "Sim", so "3-7Sim0" deletes iccUri/3 and iccUri/7.
        Log.d("SmsService", "smsDeleteSimSms");
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setHeadLength(pack.getHeadLengthShort());
        packet.setAppend(pack.getAppend(), pack
                .getHeadLengthShort());
        packet.setBodyLength(0);
        packet.setRelyCode((byte) 0);
        boolean isSIM1 = false;
        String string = new String(pack.getAppend(),
                Charset.forName("UTF-8"));
        if (string.endsWith("Sim0") || string.endsWith("Sim-1")) {
            isSIM1 = true;
        }
        // The append must contain "Sim", because this substring is taken before the try block.
        int deleteSms = string.indexOf("Sim");
        String s = string.substring(0, deleteSms);
        String[] ids = s.split("-");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            for (int i = 0; i < ids.length; i++) {
                Uri uri;
                if (isSIM1) {
                    uri = Uri.withAppendedPath(SmsUris.iccUri, ids[i]);
                } else {
                    uri = Uri.withAppendedPath(SmsUris.icc2Uri, ids[i]);
                }
                int deletecount = contentResolver.delete(uri, null, null);
                // A SIM row that deletes nothing sets rely 4, and the loop goes on with the
                // remaining ids.
                if (deletecount == 0) {
                    packet.setRelyCode((byte) 4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            pcChannel.SendToPC(packet);
        }
    }

    /****************************************************************************
     * 			删除指定的短信（多个id以分号分隔）
     *@param pack
     ****************************************************************************/
    public void smsDeleteSms(Packet pack) {
        Log.d("SmsService", "smsDeleteSms");
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setHeadLength(pack.getHeadLengthShort());
        packet.setAppend(pack.getAppend(), pack.getHeadLengthShort());
        packet.setBodyLength(0);
        packet.setRelyCode((byte) 0);
        String s = new String(pack.getAppend(),
                Charset.forName("UTF-8"));
        String[] ids = s.split(";");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            for (int i = 0; i < ids.length; i++) {
                Uri uri = Uri.withAppendedPath(Uri.parse("content://sms/"), ids[i]);
                int deletecount = contentResolver.delete(uri, null, null);
                if (deletecount == 0) {
                    packet.setRelyCode((byte) 4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            pcChannel.SendToPC(packet);
        }

    }

    /****************************************************************************
     *		Delete all sms and mms under threadID
     *@param pack
     ****************************************************************************/
    public void smsDeleteThreads(Packet pack) {
        Packet packet = new Packet();
        packet.setVersion(pack.getVersionShort());
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setHeadLength(pack.getHeadLengthShort());
        packet.setAppend(pack.getAppend(), pack.getHeadLengthShort());
        packet.setBodyLength(0);
        packet.setRelyCode((byte) 0);

        String s = new String(pack.getAppend(),
                Charset.forName("UTF-8"));
        String[] ids = s.split(";");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            for (int i = 0; i < ids.length; i++) {
                Uri uri = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations"), ids[i]);
                int deletecount = contentResolver.delete(uri, null, null);
                if (deletecount == 0) {
                    packet.setRelyCode((byte) -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            packet.setRelyCode((byte) -1);
        } finally {
            pcChannel.SendToPC(packet);
        }

    }

    /*****************************************************************
     *			输出SIM卡中的短信
     *@param pack
     *****************************************************************/
    public void smsGetSimMessage(Packet pack) {
        // Exports SIM messages through SmsXmlExporter.createSimMessagesXmlFile into
        // ".sms_send_<msgId>_SimSms.xml". Only result 1 returns the path in the body; 0 and any
        // other value give rely -1.
        Log.d("SmsService", "----smsGetSimMessage----");
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setMegId(pack.getMegIdInt());
        packet.setModule((short) 2);
        packet.setCmd(pack.getCmd());
        packet.setRelyCode((byte) 0);
        packet.setHeadLength((short) 0);
        packet.setBodyLength(0);
        String filename = BaseApplication.cachePath + ".sms_send_" + String.valueOf(pack.getMegIdInt()) + "_SimSms.xml";
        int result = SmsXmlExporter.createSimMessagesXmlFile(context, filename);
        if (result == 0) {
            packet.setRelyCode((byte) -1);
        } else if (result == 1) {
            packet.setBodyLength(filename.getBytes().length);
            packet.setBody(filename.getBytes(), filename.getBytes().length);
        } else {
            packet.setRelyCode((byte) -1);
        }
        pcChannel.SendToPC(packet);
    }

    /**********************************************************
     * 	标记此线程的短信的flag标志位
     * @param pack
     **********************************************************/
    public void smsUpdateToRead(Packet pack) {
        // The append must be exactly 4 bytes, which ByteUtils.byteToInt decodes into a thread id;
        // any other head length is only logged. This method sends no reply on any path, and
        // exceptions are only printed.
        Log.d("SmsService", "smsUpdateToRead");
        if (pack.getHeadLengthShort() != 4) {
            LogUtil.logD("SmsService", "Error Date");
            return;
        }
        int id = ByteUtils.byteToInt(pack.getAppend(), 0);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("read", Integer.valueOf(1));
            // The same read=1 value is applied to both the SMS and the MMS rows of the thread,
            // limited to rows whose read is still 0.
            contentResolver.update(Uri.parse("content://sms"), values,
                    "read=? AND thread_id=?", new String[]{String
                            .valueOf(0), String.valueOf(id)});

            contentResolver.update(Uri.parse("content://mms"), values,
                    "read=? AND thread_id=?", new String[]{String
                            .valueOf(0), String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
