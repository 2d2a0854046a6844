/*
 * Exports Android message provider data into XML backup files, using three static methods that
 * share no state. The first covers conversations, SMS, MMS and the security password, the second
 * covers messages stored on up to two SIM cards, and the third covers saved favorite messages.
 * Each method opens an OutputStreamWriter on filePath, wraps it in an XmlPullParser XmlSerializer,
 * and walks ContentResolver cursors row by row, writing one element per row with one child tag per
 * column. Cursors and the writer are released in a finally block. The first method reports 1 or
 * -1; the other two report 1 or 0.
 */
package com.vivo.PCTools.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SmsXmlExporter {

    /**
     * Stored by the constructor, but the static export methods below take their own Context
     * argument and never read this field.
     */
    private Context context;

    public SmsXmlExporter(Context context) {
        this.context = context;
    }

    /**
     * 生成短信备份的xml文件
     *
     * @param filePath 文件路径
     * @return 成功返回1，失败返回-1
     */
    public static int createSmsMmsXmlFile(Context context, String filePath) {
        // Stays -1 unless the try block reaches its explicit return 1, so early exits and caught
        // exceptions all report -1.
        int sucess = -1;
        OutputStreamWriter write = null;
        Cursor cursorThreads = null;
        Cursor cursorSms = null;
        Cursor cursorMms = null;
        // Both start empty and are filled from the same pd column further down; when no security
        // row is read, PassWord and FavPassWord both carry empty CDATA.
        String password = "";
        String encryption = "";
        try {
            ContentResolver cr = context.getContentResolver();
            // 获取所有会话信息
            cursorThreads = cr.query(SmsUris.conversationsUri.buildUpon().appendQueryParameter("simple", "true").build(), null, null, null, "date DESC");
            // A null conversations cursor exits here before the FileOutputStream is opened, so no
            // file is created or truncated in that case; the finally block still runs after this
            // return.
            if (cursorThreads == null) {
                if (cursorThreads != null) {
                    cursorThreads.close();
                }
                if (cursorSms != null)
                    cursorSms.close();
                if (cursorMms != null)
                    cursorMms.close();
                return sucess;
            }
            // Opening the stream creates or truncates the file at filePath, so a later failure
            // leaves whatever the serializer has written so far.
            write = new OutputStreamWriter(
                    new FileOutputStream(new File(filePath)));
            XmlSerializer serializer = XmlPullParserFactory.newInstance()
                    .newSerializer();
            serializer.setOutput(write);
            // The SmsGlobal root receives its children in this fixed order: ThreadList, SmsList,
            // MmsList, PassWord, FavPassWord.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "SmsGlobal");
            {
                serializer.startTag("", "ThreadList");
                LogUtil.logD("XmlFileCreate", "--cursorThreads is not null---");
                // 取出会话信息的每一项
                for (cursorThreads.moveToFirst(); !cursorThreads.isAfterLast(); cursorThreads
                        .moveToNext()) {
                    // The loop starts at moveToFirst and stops at isAfterLast; on an empty cursor
                    // isAfterLast is already true, so ThreadList is written with no Thread
                    // children.
                    int id = cursorThreads.getInt(cursorThreads
                            .getColumnIndex("_id"));
                    long date = cursorThreads.getLong(cursorThreads
                            .getColumnIndex("date"));
                    int msgCount = cursorThreads.getInt(cursorThreads
                            .getColumnIndex("message_count"));
                    int readed = cursorThreads.getInt(cursorThreads
                            .getColumnIndex("read"));
                    int attachExsits = cursorThreads
                            .getInt(cursorThreads
                                    .getColumnIndex("has_attachment"));
                    int error = cursorThreads.getInt(cursorThreads
                            .getColumnIndex("error"));

                    // 若error为1 为失败状态 需查询sms表来确认有多少条失败的信息
                    if (error == 1) {
                        // If the thread's error flag is 1, it is replaced by the number of this
                        // thread's SMS rows with type 5, which is the failed state named in the
                        // comment above; for example, three such rows write error 3. Any other
                        // flag value is written unchanged.
                        String tmpSelection = " thread_id=? AND type=5";
                        String[] selectionArgs = new String[]{
                                id + ""};
                        Cursor cursorErrorCount = cr.query(SmsUris.smsUri, new String[]{"error_code"},
                                tmpSelection, selectionArgs, null);
                        error = cursorErrorCount.getCount();
                        cursorErrorCount.close();
                    }
                    // unreadcount column may be missing
                    int unreadcount = 0;
                    // unreadcount and is_encrypted are read only when the provider exposes those
                    // columns; otherwise 0 is written, so both tags appear in every Thread
                    // element.
                    if (cursorThreads
                            .getColumnIndex("unreadcount") != -1) {
                        unreadcount = cursorThreads
                                .getInt(cursorThreads
                                        .getColumnIndex("unreadcount"));
                    }

                    int isEncrypted = 0;
                    if (cursorThreads
                            .getColumnIndex("is_encrypted") != -1) {
                        isEncrypted = cursorThreads
                                .getInt(cursorThreads
                                        .getColumnIndex("is_encrypted"));
                    }

                    // recipient_ids is a space-separated list of ids, and each one is resolved to
                    // a phone number further down.
                    String addresslist = cursorThreads.getString(cursorThreads.getColumnIndex("recipient_ids"));

                    serializer.startTag("", "Thread");
                    serializer.startTag("", "_id");
                    serializer.text(String.valueOf(id));
                    serializer.endTag("", "_id");

                    serializer.startTag("", "date");
                    serializer.text(String.valueOf(date));
                    serializer.endTag("", "date");

                    serializer.startTag("", "message_count");
                    serializer.text(String.valueOf(msgCount));
                    serializer.endTag("", "message_count");

                    serializer.startTag("", "error");
                    serializer.text(String.valueOf(error));
                    serializer.endTag("", "error");

                    serializer.startTag("", "unreadcount");
                    serializer.text(String.valueOf(unreadcount));
                    serializer.endTag("", "unreadcount");

                    serializer.startTag("", "read");
                    serializer.text(String.valueOf(readed));
                    serializer.endTag("", "read");

                    serializer.startTag("", "has_attachment");
                    serializer.text(String.valueOf(attachExsits));
                    serializer.endTag("", "has_attachment");

                    serializer.startTag("", "is_encrypted");
                    serializer.text(String.valueOf(isEncrypted));
                    serializer.endTag("", "is_encrypted");

                    serializer.startTag("", "addresslist");
                    // For a value such as "4 7", ids 4 and 7 are each appended as a path segment
                    // to canonicalAddressUri, and the first row's address is written. An id that
                    // yields a null cursor or no row adds no address tag. An empty list leaves
                    // addresslist with no children.
                    if (!addresslist.isEmpty()) {
                        String[] arr = addresslist.split(" ");
                        for (String s : arr) {
                            Uri uri = SmsUris.canonicalAddressUri;
                            Cursor c = cr.query(Uri.withAppendedPath(uri, s),
                                    new String[]{"address"}, null, null, null);
                            if (c != null) {
                                if (c.moveToFirst()) {
                                    serializer.startTag("", "address");
                                    serializer.text(c.getString(0));
                                    serializer.endTag("", "address");
                                }
                                c.close();
                            }
                        }
                    }
                    serializer.endTag("", "addresslist");

                    serializer.endTag("", "Thread");
                }
                serializer.endTag("", "ThreadList");
            }
            // The SMS query runs only after ThreadList is complete; if it returns null, the method
            // returns -1 and the file keeps only the thread section.
            cursorSms = cr.query(SmsUris.smsUri.buildUpon().appendQueryParameter("simple", "true").build(), null,
                    null, null, "date DESC");
            if (cursorSms == null) {
                if (cursorThreads != null) {
                    cursorThreads.close();
                }
                if (cursorSms != null)
                    cursorSms.close();
                if (cursorMms != null)
                    cursorMms.close();
                return -1;
            }
            // The result of moveToFirst is not checked; with zero rows isAfterLast is true, so
            // SmsList is written empty.
            cursorSms.moveToFirst();
            serializer.startTag("", "SmsList");
            for (; !cursorSms.isAfterLast(); cursorSms.moveToNext()) {
                serializer.startTag("", "SmsLocal");
                int columnId = cursorSms.getInt(cursorSms
                        .getColumnIndex("_id"));
                int thread_id = cursorSms.getInt(cursorSms
                        .getColumnIndex("thread_id"));
                String address = cursorSms.getString(cursorSms
                        .getColumnIndex("address"));
                long date = cursorSms.getLong(cursorSms
                        .getColumnIndex("date"));
                // -1 marks a missing time column; in that case the time tag is left out, not
                // written as -1.
                long time = -1;
                if (cursorSms.getColumnIndex("time") != -1)
                    time = cursorSms.getLong(cursorSms
                            .getColumnIndex("time"));
                int read = cursorSms.getInt(cursorSms
                        .getColumnIndex("read"));
                int status = cursorSms.getInt(cursorSms
                        .getColumnIndex("status"));
                int type = cursorSms.getInt(cursorSms
                        .getColumnIndex("type"));
                String body = cursorSms.getString(cursorSms
                        .getColumnIndex("body"));
                int errorcode = cursorSms.getInt(cursorSms
                        .getColumnIndex("error_code"));
                int seen = cursorSms.getInt(cursorSms
                        .getColumnIndex("seen"));
                // The value comes from the sim_id column if present, otherwise from sub_id,
                // otherwise it stays -1; the chosen value is written out as it is.
                int sim_id = -1;
                if (cursorSms.getColumnIndex("sim_id") != -1)
                    sim_id = cursorSms.getInt(cursorSms.getColumnIndex("sim_id"));
                else if (cursorSms.getColumnIndex("sub_id") != -1)
                    sim_id = cursorSms.getInt(cursorSms.getColumnIndex("sub_id"));

                // The value comes from the encrypted column, then from is_encrypted, and stays 0
                // when neither column exists.
                int encrypted = 0;
                if (cursorSms.getColumnIndex("encrypted") != -1) {
                    encrypted = cursorSms.getInt(cursorSms
                            .getColumnIndex("encrypted"));
                }
                // fall back to the alternative encrypted column
                else if (cursorSms.getColumnIndex("is_encrypted") != -1) {
                    encrypted = cursorSms.getInt(cursorSms
                            .getColumnIndex("is_encrypted"));
                }

                serializer.startTag("", "_id");
                serializer.text(String.valueOf(columnId));
                serializer.endTag("", "_id");

                serializer.startTag("", "thread_id");
                serializer.text(String.valueOf(thread_id));
                serializer.endTag("", "thread_id");

                serializer.startTag("", "address");
                // A null or empty address becomes an empty string, so every SmsLocal has an
                // address element, possibly empty.
                if (TextUtils.isEmpty(address)) {
                    address = "";
                }
                serializer.text(address);
                serializer.endTag("", "address");

                if (time != -1) {
                    serializer.startTag("", "time");
                    serializer.text(String.valueOf(time));
                    serializer.endTag("", "time");
                }

                serializer.startTag("", "date");
                serializer.text(String.valueOf(date));
                serializer.endTag("", "date");

                serializer.startTag("", "read");
                serializer.text(String.valueOf(read));
                serializer.endTag("", "read");

                serializer.startTag("", "encrypted");
                serializer.text(String.valueOf(encrypted));
                serializer.endTag("", "encrypted");

                serializer.startTag("", "status");
                serializer.text(String.valueOf(status));
                serializer.endTag("", "status");

                serializer.startTag("", "type");
                serializer.text(String.valueOf(type));
                serializer.endTag("", "type");

                serializer.startTag("", "body");
                // The body is passed through ByteUtils.trimIllegalChar and then written as a CDATA
                // section, not as escaped text like the numeric fields.
                serializer.cdsect(ByteUtils.trimIllegalChar(body));
                serializer.endTag("", "body");

                serializer.startTag("", "error_code");
                serializer.text(String.valueOf(errorcode));
                serializer.endTag("", "error_code");

                serializer.startTag("", "seen");
                serializer.text(String.valueOf(seen));
                serializer.endTag("", "seen");

                serializer.startTag("", "sim_id");
                serializer.text(String.valueOf(sim_id));
                serializer.endTag("", "sim_id");
                serializer.endTag("", "SmsLocal");
            }
            serializer.endTag("", "SmsList");

            // MmsList is always opened and closed. On the two public models tested below, when the
            // device is not overseas, the MMS query is skipped and the list stays empty.
            serializer.startTag("", "MmsList");
            //Mms
            if (!((DeviceInfo.publicModel.equals("vivo S1") || DeviceInfo.publicModel.equals("vivo V1")) && !DeviceInfo.isOverseas)) {
            // Only rows whose m_type is 132 or 128 are selected, with the columns named in
            // SmsUris.smsProjection, newest first.
            cursorMms = cr.query(SmsUris.mmsUri.buildUpon().appendQueryParameter("simple", "true").build(),
                    SmsUris.smsProjection, "m_type = 132 OR m_type = 128", null, "date DESC");
            // A null MMS cursor returns -1 after ThreadList and SmsList have already been
            // serialized.
            if (cursorMms == null) {
                if (cursorThreads != null) {
                    cursorThreads.close();
                }
                if (cursorSms != null) {
                    cursorSms.close();
                }
                if (cursorMms != null) {
                    cursorMms.close();
                }
                return -1;
            }
            // As with SMS, an empty cursor makes isAfterLast true right away and no MmsLocal
            // elements are written.
            cursorMms.moveToFirst();
            for (; !cursorMms.isAfterLast(); cursorMms.moveToNext()) {
                serializer.startTag("", "MmsLocal");
                int columnId = cursorMms.getInt(cursorMms
                        .getColumnIndex("_id"));
                int thread_id = cursorMms.getInt(cursorMms
                        .getColumnIndex("thread_id"));
                long date = cursorMms.getLong(cursorMms
                        .getColumnIndex("date"));
                long time = -1;
                if (cursorMms.getColumnIndex("time") != -1)
                    time = cursorMms.getLong(cursorMms
                            .getColumnIndex("time"));
                int msgbox = cursorMms.getInt(cursorMms
                        .getColumnIndex("msg_box"));
                int read = cursorMms.getInt(cursorMms
                        .getColumnIndex("read"));
                int seen = cursorMms.getInt(cursorMms
                        .getColumnIndex("seen"));
                int m_type = cursorMms.getInt(cursorMms
                        .getColumnIndex("m_type"));
                // Only the sim_id column is checked here, with no sub_id fallback, so the value is
                // -1 whenever that column is absent.
                int sim_id = -1;
                if (cursorMms.getColumnIndex("sim_id") != -1)
                    sim_id = cursorMms.getInt(cursorMms.getColumnIndex("sim_id"));

                serializer.startTag("", "_id");
                serializer.text(String.valueOf(columnId));
                serializer.endTag("", "_id");

                serializer.startTag("", "thread_id");
                serializer.text(String.valueOf(thread_id));
                serializer.endTag("", "thread_id");

                // MMS dates are stored in seconds
                serializer.startTag("", "date");
                // The multiplication is done in long, so 1500000000 seconds becomes 1500000000000
                // milliseconds, the same unit as the SMS date values written above.
                serializer.text(String.valueOf(date * 1000L));
                serializer.endTag("", "date");

                serializer.startTag("", "msg_box");
                serializer.text(String.valueOf(msgbox));
                serializer.endTag("", "msg_box");


                serializer.startTag("", "read");
                serializer.text(String.valueOf(read));
                serializer.endTag("", "read");

                serializer.startTag("", "seen");
                serializer.text(String.valueOf(seen));
                serializer.endTag("", "seen");

                serializer.startTag("", "m_type");
                serializer.text(String.valueOf(m_type));
                serializer.endTag("", "m_type");

                serializer.startTag("", "sim_id");
                serializer.text(String.valueOf(sim_id));
                serializer.endTag("", "sim_id");

                serializer.endTag("", "MmsLocal");
            }
            }
            serializer.endTag("", "MmsList");

            // PassWord is always present; its CDATA is empty unless DeviceInfo.isBbk is true and
            // the security table returns a row.
            serializer.startTag("", "PassWord");
            // 从mms-sms的security表中读取私密设置的密码
            if (DeviceInfo.isBbk) {
                Uri uri = Uri.withAppendedPath(Uri.parse("content://mms-sms/"), "security");
                Cursor cursor = null;
                // Errors from this lookup are logged and swallowed, so the export can still finish
                // and return 1 without the password.
                try {
                    cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            String pdStrInDb = cursor.getString(cursor.getColumnIndex("pd"));
                            encryption = pdStrInDb;
                            password = pdStrInDb;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logE("XmlFileCreate", e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            serializer.cdsect(password);
            serializer.endTag("", "PassWord");
            serializer.startTag("", "FavPassWord");
            // The enable attribute takes the value of SmsService.getFavoriteEnable only when isBbk
            // is true, and is 0 otherwise.
            serializer.attribute("", "enable", String.valueOf(DeviceInfo.isBbk ? SmsService.getFavoriteEnable(context) : 0));
            serializer.cdsect(encryption);
            serializer.endTag("", "FavPassWord");
            serializer.endDocument();
            LogUtil.logD("XmlFileCreate", "--endDocument---");
            // Closing here flushes the finished document before success is reported; the finally
            // block still passes the writer to FileUtils.closeQuietly.
            if (write != null) {
                write.close();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            sucess = -1;
        } finally {
            // This block runs on every exit, including the early returns above, so each cursor
            // that was opened gets closed.
            if (cursorThreads != null) {
                cursorThreads.close();
            }
            if (cursorSms != null) {
                cursorSms.close();
            }
            if (cursorMms != null) {
                cursorMms.close();
            }
            FileUtils.closeQuietly(write);
        }
        // Reached only after the catch block, because the success path returns earlier, so this
        // always logs -1.
        LogUtil.logD("XmlFileCreate", "--sucess=" + sucess);
        return sucess;
    }

    /**
     * 生成卡短信备份的xml文件
     *
     * @param filePath 文件路径
     * @return 成功返回1，失败返回0
     */
    public static int createSimMessagesXmlFile(Context context, String filePath) {
        // Becomes 1 only once endDocument completes; any exception sets it back to 0.
        int success = 0;
        OutputStreamWriter writer = null;
        Cursor iccSmsCursor = null;
        Cursor iccSmsCursor2 = null;
        XmlSerializer serializer = null;
        LogUtil.logD("XmlFileCreate", "----createSimMessagesXmlFile----");
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(filePath)));
            serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "SimSmsList");
            ContentResolver cr = context.getContentResolver();
            // Slot 0 is queried only when GetSimState(0) returns 1; otherwise the cursor stays
            // null and no slot-0 entries are written.
            int singleSimState = DeviceInfo.GetSimState(0);
            if (singleSimState == 1)
                iccSmsCursor = cr.query(SmsUris.iccUri, null, null, null, null);
            if (iccSmsCursor != null && iccSmsCursor.moveToFirst()) {
                for (; !iccSmsCursor.isAfterLast(); iccSmsCursor.moveToNext()) {
                    // The card's index_on_icc value, read as a string, is what goes into the _id
                    // tag.
                    String index_on_icc = iccSmsCursor.getString(iccSmsCursor
                            .getColumnIndex("index_on_icc"));
                    String phone = iccSmsCursor.getString(iccSmsCursor
                            .getColumnIndex("address"));
                    long date = iccSmsCursor.getLong(iccSmsCursor
                            .getColumnIndex("date"));
                    int type = iccSmsCursor.getInt(iccSmsCursor
                            .getColumnIndex("type"));
                    String msgbody = iccSmsCursor.getString(iccSmsCursor
                            .getColumnIndex("body"));
                    // Defaults to 0, matching slot 0, when the cursor has no sim_id column.
                    int simId = 0;
                    if (iccSmsCursor.getColumnIndex("sim_id") != -1) {
                        simId = iccSmsCursor.getInt(iccSmsCursor
                                .getColumnIndex("sim_id"));
                    }
                    serializer.startTag("", "SimSms");
                    // The slot attribute records which card's URI the row came from, separately
                    // from the sim_id value.
                    serializer.attribute("", "slot", "0");
                    serializer.startTag("", "_id");
                    serializer.text(index_on_icc);
                    serializer.endTag("", "_id");

                    serializer.startTag("", "address");
                    serializer.text(phone);
                    serializer.endTag("", "address");

                    serializer.startTag("", "date");
                    serializer.text(String.valueOf(date));
                    serializer.endTag("", "date");

                    serializer.startTag("", "type");
                    serializer.text(String.valueOf(type));
                    serializer.endTag("", "type");
                    serializer.startTag("", "sim_id");
                    serializer.text(String.valueOf(simId));
                    serializer.endTag("", "sim_id");

                    serializer.startTag("", "body");
                    serializer.cdsect(ByteUtils.trimIllegalChar(msgbody));
                    serializer.endTag("", "body");

                    serializer.endTag("", "SimSms");
                }
            }
            // Slot 1 is read only on dual-SIM devices whose second card reports state 1. It uses
            // icc2Uri and defaults simId to 1.
            if ((DeviceInfo.isDualSim) && (DeviceInfo.GetSimState(1) == 1)) {
                iccSmsCursor2 = cr.query(SmsUris.icc2Uri, null, null, null, null);
                if (iccSmsCursor2 != null && iccSmsCursor2.moveToFirst()) {
                    for (; !iccSmsCursor2.isAfterLast(); iccSmsCursor2
                            .moveToNext()) {
                        String index_on_icc = iccSmsCursor2.getString(iccSmsCursor2
                                .getColumnIndex("index_on_icc"));
                        String phone = iccSmsCursor2.getString(iccSmsCursor2
                                .getColumnIndex("address"));
                        long date = iccSmsCursor2.getLong(iccSmsCursor2
                                .getColumnIndex("date"));
                        int type = iccSmsCursor2.getInt(iccSmsCursor2
                                .getColumnIndex("type"));
                        String msgbody = iccSmsCursor2.getString(iccSmsCursor2
                                .getColumnIndex("body"));
                        int simId = 1;
                        if (iccSmsCursor2.getColumnIndex("sim_id") != -1) {
                            simId = iccSmsCursor2.getInt(iccSmsCursor2
                                    .getColumnIndex("sim_id"));
                        }
                        serializer.startTag("", "SimSms");
                        serializer.attribute("", "slot", "1");
                        serializer.startTag("", "_id");
                        serializer.text(index_on_icc);
                        serializer.endTag("", "_id");
                        serializer.startTag("", "address");
                        serializer.text(phone);
                        serializer.endTag("", "address");

                        serializer.startTag("", "date");
                        serializer.text(String.valueOf(date));
                        serializer.endTag("", "date");

                        serializer.startTag("", "type");
                        serializer.text(String.valueOf(type));
                        serializer.endTag("", "type");
                        serializer.startTag("", "sim_id");
                        serializer.text(String.valueOf(simId));
                        serializer.endTag("", "sim_id");

                        serializer.startTag("", "body");
                        serializer.cdsect(ByteUtils.trimIllegalChar(msgbody));
                        serializer.endTag("", "body");

                        serializer.endTag("", "SimSms");
                    }
                }
            }

            // SimSmsList is closed even when neither card produced rows, so a document with no
            // SimSms elements still reports 1.
            serializer.endTag("", "SimSmsList");
            serializer.endDocument();
            success = 1;
        } catch (Exception e) {
            success = 0;
            e.printStackTrace();
        } finally {
            if (iccSmsCursor != null) {
                iccSmsCursor.close();
            }
            if (iccSmsCursor2 != null) {
                iccSmsCursor2.close();
            }
            if (writer != null) {
                try {
                    // flush before close pushes out buffered output; an IOException here is
                    // printed and leaves success unchanged.
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return success;
    }

    /**
     * 生成收藏短信备份的xml文件
     *
     * @param filePath 文件路径
     * @return 成功返回1，无数据或失败返回0
     */
    public static int createMyFavoriteMessagesXmlFile(Context context,
                                                      String filePath) {
        // Set to 1 only when the security cursor returns at least one row.
        int success = 0;
        OutputStreamWriter writer = null;
        Cursor cursor = null;
        LogUtil.logD("XmlFileCreate",
                "----createMyFavoriteMessagesXmlFile----");
        try {
            // The file is opened before the query, so it exists on disk even when the method
            // returns 0.
            writer = new OutputStreamWriter(new FileOutputStream(new File(
                    filePath)));
            XmlSerializer serializer = XmlPullParserFactory.newInstance()
                    .newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "FavSmsList");
            ContentResolver cr = context.getContentResolver();

            // Favorites come from SmsUris.securityUri. Its number and content columns are written
            // as the address and body tags.
            cursor = cr.query(SmsUris.securityUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    String address = cursor.getString(cursor
                            .getColumnIndex("number"));
                    long create_date = cursor.getLong(cursor
                            .getColumnIndex("date"));
                    long save_date = cursor.getLong(cursor
                            .getColumnIndex("save_date"));
                    int type = cursor.getInt(cursor
                            .getColumnIndex("type"));
                    String body = cursor.getString(cursor
                            .getColumnIndex("content"));
                    int sim_id = cursor.getInt(cursor
                            .getColumnIndex("sim_id"));

                    serializer.startTag("", "FavSms");
                    serializer.startTag("", "_id");
                    serializer.text(String.valueOf(_id));
                    serializer.endTag("", "_id");
                    serializer.startTag("", "address");
                    serializer.text(address);
                    serializer.endTag("", "address");
                    serializer.startTag("", "date");
                    serializer.text(String.valueOf(create_date));
                    serializer.endTag("", "date");
                    serializer.startTag("", "save_date");
                    serializer.text(String.valueOf(save_date));
                    serializer.endTag("", "save_date");
                    serializer.startTag("", "type");
                    serializer.text(String.valueOf(type));
                    serializer.endTag("", "type");
                    serializer.startTag("", "sim_id");
                    serializer.text(String.valueOf(sim_id));
                    serializer.endTag("", "sim_id");
                    serializer.startTag("", "body");
                    // Unlike the other exporters' body tags, this content is passed to cdsect
                    // unchanged.
                    serializer.cdsect(body);
                    serializer.endTag("", "body");
                    serializer.endTag("", "FavSms");
                }
                // Closing tags and endDocument are emitted only in this branch; when the cursor is
                // null or empty, the else branch returns 0 and no closing tags are written.
                serializer.endTag("", "FavSmsList");
                serializer.endDocument();
                success = 1;
            } else
                success = 0;
        } catch (Exception e) {
            success = 0;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (writer != null) {
                try {
                    // A failure to close is printed only, and success keeps the value it already
                    // had.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }
}
