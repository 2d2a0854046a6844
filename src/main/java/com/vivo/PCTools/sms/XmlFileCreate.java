/*
 * Exports the phone's messaging data to XML files on disk. Each method queries the telephony
 * content providers through a ContentResolver, walks the returned cursors and streams elements
 * through an XmlSerializer wrapped around an OutputStreamWriter on the target path. The
 * thread-based exports nest Thread blocks under an SmsGlobal root, each with an AddressList and,
 * where messages are included, an SmsList of SmsLocal entries and an MmsList of MmsLocal entries;
 * the SIM and favorite exports write a flat SmsList instead. A thread's recipients come from its
 * space-separated recipient_ids, each resolved through a canonical-address URI, while MMS
 * addresses come from the per-message addr table filtered by FROM or TO type. The int-returning
 * methods report 1 for a finished file, 0 when there was nothing to export and -1 on failure,
 * while createSendMsgXml returns a boolean and hands back its generated path through its array
 * argument.
 */
package com.vivo.PCTools.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.DataConvert;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.SqliteWrapper;
import com.vivo.PCTools.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances carry only the Context used by createSendMsgXml; the other exporters are static and
 * take their own Context, so they can be called without constructing this class.
 */
public class XmlFileCreate {
    private static final String TAG = "XmlFileCreate";
    /**
     * Source of the ContentResolver for createSendMsgXml; set once by the constructor.
     */
    private Context mContext;
    /**
     * Message box type codes, 0 for all boxes and 1 through 6 for the single boxes; the exporters
     * below write the raw type and msg_box integers from the providers as they are.
     */
    public static final int MESSAGE_TYPE_ALL = 0;
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    public static final int MESSAGE_TYPE_DRAFT = 3;
    public static final int MESSAGE_TYPE_OUTBOX = 4;
    public static final int MESSAGE_TYPE_FAILED = 5;
    public static final int MESSAGE_TYPE_QUEUED = 6;

    public XmlFileCreate(Context context) {
        mContext = context;
    }

    public String createXmlString(Cursor cursor) {
        return null;
    }

    /**
     * Exports the single message found at uri, together with its thread and the thread's resolved
     * recipient addresses, into a new file under the application directory APPDIR. fileName must
     * have at least one slot, and slot 0 receives the generated path. Returns false when a query
     * yields null or no row, or when a recipient lookup yields no row; file and serializer
     * failures propagate as exceptions because the method declares throws Exception.
     */
    public boolean createSendMsgXml(Uri uri, String[] fileName, int msgId)
            throws Exception {

        LogUtil.logD(TAG, "createSendMsgXml");
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;

        // Column order fixes the indexes read below, 0 for _id through 11 for service_center, so
        // inserting or reordering a name here requires shifting every getInt and getString index
        // that follows.
        String[] projection = new String[] { "_id", // 0
                "thread_id", // 1
                "address", // 2
                "date", // 3
                "read", // 4
                "status", // 5
                "type", // 6
                "body", // 7
                "error_code", // 8
                "seen", // 9
                "sim_id", // 10
                "service_center" // 11
        };
        // Working copies of the message fields; the defaults are overwritten once the first row of
        // the message query has been read, and smsRecipient_ids is filled from the thread query
        // instead.
        int smsId = 0;
        String threadID = null;
        String smsAddress = null;
        long smsDate = 0;
        int smsRead = 0;
        int smsStatus = 0;
        int smsType = 0;
        String smsBody = null;
        int errorCode = 0;
        int smsSeen = 0;
        String smsRecipient_ids = null;

        // Selection for the conversation lookup, bound to threadID further down; orderby is shared
        // by both queries.
        String threadRcp = "_id=?";
        String orderby = "date DESC";

        // No selection is passed, so uri itself has to identify the message; if it matches several
        // rows, only the first one, the newest by date DESC, is exported.
        cursor = cr.query(uri, projection, null, null, orderby);

        // A null cursor means the provider could not be queried; nothing is written and fileName
        // stays untouched.
        if (cursor == null) {
            return false;
        }
        // Declared without initial values; Java's definite-assignment rule accepts their later use
        // because the else branch below always returns.
        int smsId_fromQuery;
        int threadId_fromQuery;
        String smsAddress_fromQuery;
        long smsDate_fromQuery;
        int smsRead_fromQuery;
        int smsStatus_fromQuery;
        int smsType_fromQuery;
        String smsBody_fromQuery;
        int errorCode_fromQuery;
        int smsSeen_fromQuery;
        int smsSimId_fromQuery;
        String smsServiceCenter_fromQuery;

        // moveToFirst on an empty cursor leaves it after the last row, so isAfterLast doubles as
        // the empty check.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {

            smsId_fromQuery = cursor.getInt(0);
            threadId_fromQuery = cursor.getInt(1);
            smsAddress_fromQuery = cursor.getString(2);
            smsDate_fromQuery = cursor.getLong(3);
            smsRead_fromQuery = cursor.getInt(4);
            smsStatus_fromQuery = cursor.getInt(5);
            smsType_fromQuery = cursor.getInt(6);
            smsBody_fromQuery = cursor.getString(7);
            errorCode_fromQuery = cursor.getInt(8);
            smsSeen_fromQuery = cursor.getInt(9);
            smsSimId_fromQuery = cursor.getInt(10);
            smsServiceCenter_fromQuery = cursor.getString(11);

        } else {
            // Empty result: the cursor is closed here because the method returns before reaching
            // the shared close below.
            cursor.close();
            return false;
        }
        // A missing service center becomes an empty string so the later trimIllegalChar and cdsect
        // calls receive a string.
        if (smsServiceCenter_fromQuery == null) {
            smsServiceCenter_fromQuery = "";
        }

        // The cursor is closed before the variable is reused for the conversation query; the null
        // test is already true here since a null cursor returned earlier.
        if (cursor != null) {
            cursor.close();
        }

        smsId = smsId_fromQuery;
        // The thread id is turned into text because the conversation query binds it as a selection
        // argument; for example 17 becomes "17".
        threadID = String.valueOf(threadId_fromQuery);

        smsAddress = smsAddress_fromQuery;
        smsDate = smsDate_fromQuery;
        smsRead = smsRead_fromQuery;
        smsStatus = smsStatus_fromQuery;
        smsType = smsType_fromQuery;
        smsBody = smsBody_fromQuery;
        errorCode = errorCode_fromQuery;
        smsSeen = smsSeen_fromQuery;

        // Thread projection in which index 7 is is_encrypted and index 8 is recipient_ids; both
        // are read by position below, so the order must stay aligned with those reads.
        String[] threadProject = new String[] { "_id", // 0
                "date", // 1
                "message_count", // 2
                "snippet", // 3
                "read", // 4
                "error", // 5
                "has_attachment", // 6
                "is_encrypted", // 7
                "recipient_ids" // 8
        };
        // The conversations URI is queried with the simple=true parameter and filtered by _id, so
        // only the message's own thread row is expected.
        Uri thread = Uri.parse("content://mms-sms/conversations");
        cursor = cr.query(
                thread.buildUpon().appendQueryParameter("simple", "true")
                        .build(), threadProject, threadRcp,
                new String[] { threadID }, orderby);
        // Null conversation cursor: false is returned before the output file is created or
        // fileName is filled.
        if (cursor == null) {
            return false;
        }
        int threadId_cursor;
        long threadDate_cursor;
        int threadMessageCount_cursor;
        String threadTSnippet_cursor;
        int threadRead_cursor;
        int threadError_cursor;
        int threadAttachment_cursor;
        int threadEncrypted_cursor;

        // Same empty-cursor test as for the message query; an unknown thread id ends the export
        // with false.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            threadId_cursor = cursor.getInt(0);
            threadDate_cursor = cursor.getLong(1);
            threadMessageCount_cursor = cursor.getInt(2);
            threadTSnippet_cursor = cursor.getString(3);
            threadRead_cursor = cursor.getInt(4);
            threadError_cursor = cursor.getInt(5);
            threadAttachment_cursor = cursor.getInt(6);
            threadEncrypted_cursor = cursor.getInt(7);
            // Space-separated recipient ids such as "3 7", resolved one by one when the
            // AddressList is written.
            smsRecipient_ids = cursor.getString(8);

        } else {
            cursor.close();
            return false;
        }
        // All thread columns were copied into locals first, so the cursor can be closed before any
        // file work starts.
        if (cursor != null)
            cursor.close();

        OutputStreamWriter fileWriter = null;
        // The output name is derived from msgId: with msgId 42 the path is APPDIR followed by
        // .sms_send_42_SendMsgXml.xml, a file name that starts with a dot.
        String xmlFileName = VivoDaemonApplication.APPDIR
                + ".sms_send_" + String.valueOf(msgId)
                + "_SendMsgXml.xml";
        // The path is published before the file is opened, so a caller that catches an exception
        // from the writing below still learns which file was targeted.
        fileName[0] = xmlFileName;
        // Opening sits outside the try, so a failure to create the file propagates without
        // reaching the finally; once it succeeds, the finally closes it on every later exit,
        // including the false return in the recipient loop.
        fileWriter = new OutputStreamWriter(
                new FileOutputStream(new File(xmlFileName)));
        try {
        XmlSerializer out = XmlPullParserFactory.newInstance()
                .newSerializer();
        out.setOutput(fileWriter);
        // Writes the XML declaration with encoding UTF-8 and standalone set to true; elements must
        // then be closed in the reverse order they were opened, ending with SmsGlobal.
        out.startDocument("UTF-8", true);

        // start SmsGlobal
        out.startTag("", "SmsGlobal");

        // Holds the most recently resolved recipient address while the AddressList is written.
        String stemp = null;

        // The Thread block first carries the conversation fields read from the thread cursor, then
        // its AddressList, then the single SmsLocal for the message.
        out.startTag("", "Thread");

        out.startTag("", "Id");
        out.text(String.valueOf(threadId_cursor));
        out.endTag("", "Id");

        out.startTag("", "Date");
        out.text(String.valueOf(threadDate_cursor));
        out.endTag("", "Date");

        out.startTag("", "Count");
        out.text(String.valueOf(threadMessageCount_cursor));
        out.endTag("", "Count");

        out.startTag("", "Snippet");
        // The snippet goes out as a CDATA section, so characters such as < and & in message text
        // need no escaping.
        out.cdsect(threadTSnippet_cursor);
        out.endTag("", "Snippet");

        out.startTag("", "Read");
        out.text(String.valueOf(threadRead_cursor));
        out.endTag("", "Read");

        out.startTag("", "Error");
        out.text(String.valueOf(threadError_cursor));
        out.endTag("", "Error");

        out.startTag("", "Attachment");
        out.text(String.valueOf(threadAttachment_cursor));
        out.endTag("", "Attachment");

        out.startTag("", "Encrypted");
        out.text(String.valueOf(threadEncrypted_cursor));
        out.endTag("", "Encrypted");

        out.startTag("", "AddressList");

        // Splitting on single spaces turns "3 7" into the ids 3 and 7, and each one becomes one
        // lookup URI below.
        String[] recId_threads = smsRecipient_ids.split(" ");

        for (String recId : recId_threads) {

            // The raw id text is appended as a path segment to the single canonical address URI;
            // column 0 of the first row is taken as the address.
            Uri rcpUri = Uri.withAppendedPath(
                    MmsSms.sSingleCanonicalAddressUri, recId);
            Cursor c = cr.query(rcpUri, null, null, null, null);

            // A null cursor for one recipient is skipped silently, which leaves that recipient out
            // of the AddressList.
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        stemp = c.getString(0);
                        out.startTag("", "Address");
                        out.cdsect(stemp);
                        out.endTag("", "Address");
                    } else {
                        // A recipient with no canonical row aborts with false; the inner finally
                        // still closes c and the outer one closes the writer, so the file keeps
                        // its partial content and fileName[0] stays set.
                        return false;
                    }
                } finally {
                    c.close();
                }
            }
        }
        out.endTag("", "AddressList");

        // This SmsList holds exactly one SmsLocal, built from the fields copied out of the message
        // cursor.
        out.startTag("", "SmsList");
        out.startTag("", "SmsLocal");

        out.startTag("", "SmsId");
        out.text(String.valueOf(smsId));
        out.endTag("", "SmsId");

        out.startTag("", "ThreadsId");
        // threadId_fromQuery is the integer form of the same value that threadID carries as text.
        out.text(String.valueOf(threadId_fromQuery));
        out.endTag("", "ThreadsId");

        // A missing address is written as an empty element rather than passing null to text.
        if (smsAddress == null)
            smsAddress = new String("");
        out.startTag("", "SmsAddress");
        out.text(smsAddress);
        out.endTag("", "SmsAddress");

        out.startTag("", "SmsDate");
        out.text(String.valueOf(smsDate));
        out.endTag("", "SmsDate");

        out.startTag("", "SmsRead");
        out.text(String.valueOf(smsRead));
        out.endTag("", "SmsRead");

        out.startTag("", "SmsStatus");
        out.text(String.valueOf(smsStatus));
        out.endTag("", "SmsStatus");

        out.startTag("", "SmsType");
        out.text(String.valueOf(smsType));
        out.endTag("", "SmsType");

        out.startTag("", "SmsBody");
        // The body passes through DataConvert.trimIllegalChar before it is placed in CDATA, the
        // same step that is applied to the service center below.
        smsBody = DataConvert.trimIllegalChar(smsBody);
        out.cdsect(smsBody);
        out.endTag("", "SmsBody");

        out.startTag("", "ErrorCode");
        out.text(String.valueOf(errorCode));
        out.endTag("", "ErrorCode");

        out.startTag("", "SmsSeen");
        out.text(String.valueOf(smsSeen));
        out.endTag("", "SmsSeen");

        // sim_id is read from column 10 without any hardware check here, unlike the bulk exports,
        // which default it to 1.
        out.startTag("", "SIM_Info");
        out.text(String.valueOf(smsSimId_fromQuery));
        out.endTag("", "SIM_Info");

        out.startTag("", "Service_Center");
        smsServiceCenter_fromQuery = DataConvert
                .trimIllegalChar(smsServiceCenter_fromQuery);
        out.cdsect(smsServiceCenter_fromQuery);
        out.endTag("", "Service_Center");

        out.endTag("", "SmsLocal");
        out.endTag("", "SmsList");

        out.endTag("", "Thread");
        out.endTag("", "SmsGlobal");
        // endDocument closes any still-open tags and flushes the serializer into the writer; true
        // is then returned and the finally closes the file.
        out.endDocument();
        return true;
        } finally {
            if (fileWriter != null)
                fileWriter.close();
        }
    }

    /**
     * Writes all threads, SMS, MMS and the message password into fileName.
     *
     * @param context
     * @param fileName
     * @return 1 on success, 0 if there is nothing to write, -1 on failure
     */
    public static int createSmsMmsXmlFile(Context context, String fileName) {

        // success, failed, empty
        int sucess = -1;
        // Document order is fixed: an EncrytedList with one EncrytedItem per thread, then SmsList,
        // then MmsList, then PassWord, all under SmsGlobal. Thread rows decide whether a file is
        // made at all, and SMS and MMS rows decide whether the result is 1 or 0.
        ContentResolver cr = context.getContentResolver();
        // Set when the SMS or MMS source yields no rows; when both end up true the method returns
        // 0, even though a file holding the threads and the password was written.
        boolean bSmsIsNull = false;
        boolean bMmsIsNull = false;
        Uri uri = MmsSms.THREAD_URI;
        // Cursors and the writer are declared before the try so the finally can close whichever
        // ones an early return or an exception left open.
        Cursor threadCursor = null;
        Cursor cursor = null;
        Cursor cursorSms = null;
        Cursor cursorMms = null;
        Cursor addressCursor = null;
        OutputStreamWriter fileWriter = null;
        XmlSerializer out;
        try {

            // Conversation list sorted newest first; columns 0 and 1 give the thread id and date,
            // and column 2 gives the encrypted flag when Config.bBBK is set.
            cursor = cr.query(
                    uri.buildUpon().appendQueryParameter("simple", "true")
                            .build(), MmsSms.MMS_CONVERSATION_PROJECTION, null,
                    null, "date DESC");
            // A null cursor, a cursor with no columns or one with no rows returns 0 before any
            // file is created; the finally still closes the cursor.
            if (cursor != null && cursor.getColumnCount() != 0) {
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    sucess = 0;// empty
                    return sucess;
                }
            } else {
                sucess = 0;
                return sucess;
            }

            // The file is opened only once at least one thread exists; any existing file at
            // fileName is replaced, since FileOutputStream writes it from the start.
            fileWriter = new OutputStreamWriter(new FileOutputStream(new File(
                    fileName)));
            out = XmlPullParserFactory.newInstance().newSerializer();
            out.setOutput(fileWriter);
            out.startDocument("UTF-8", true);
            out.startTag("", "SmsGlobal");
            out.startTag("", "EncrytedList");
            LogUtil.logD(TAG, "--cursorThreads is not null---");

            // One EncrytedItem per thread; the cursor is advanced at the end of each pass, and the
            // loop ends once it moves past the last row.
            while (!cursor.isAfterLast()) {
                int threadId = cursor.getInt(0);
                long thread_date = cursor.getLong(1);
                out.startTag("", "EncrytedItem");
                out.startTag("", "ThreadID");
                out.text(String.valueOf(threadId));
                out.endTag("", "ThreadID");

                out.startTag("", "date");
                out.text(String.valueOf(thread_date));
                out.endTag("", "date");
                // The Encryted child is present only when Config.bBBK is set, so a reader of the
                // file has to accept items with or without it.
                if (Config.bBBK) {
                    int bEncrypted = cursor.getInt(2);
                    out.startTag("", "Encryted");
                    out.text(String.valueOf(bEncrypted));
                    out.endTag("", "Encryted");
                }

                out.endTag("", "EncrytedItem");
                cursor.moveToNext();
            }
            out.endTag("", "EncrytedList");

            // All SMS rows, newest first, using MmsSms.SMS_PROJECTION, whose index layout is
            // annotated at the reads below.
            uri = MmsSms.SMS_URI;
            cursorSms = cr.query(uri, MmsSms.SMS_PROJECTION, null, null,
                    "date DESC");

            // A null cursor or a zero count marks the SMS part as empty; an empty table is also
            // caught through isAfterLast after moveToFirst.
            if (!(cursorSms != null && cursorSms.getCount() != 0)) {
                bSmsIsNull = true;
            } else {
                cursorSms.moveToFirst();
                if (cursorSms.isAfterLast()) {
                    cursorSms.close();
                    bSmsIsNull = true;// empty table
                }
            }

            // With no SMS rows the SmsList element is left out entirely rather than written empty.
            if (!bSmsIsNull) {
                out.startTag("", "SmsList");

                while (!cursorSms.isAfterLast()) {
                    out.startTag("", "SmsLocal");

                    int smsId = cursorSms.getInt(0); // id
                    int threadId = cursorSms.getInt(1); // thread_id
                    String address = cursorSms.getString(2); // address
                    long date = cursorSms.getLong(3); // date
                    int read = cursorSms.getInt(4); // read
                    int status = cursorSms.getInt(5); // status
                    int type = cursorSms.getInt(6); // type
                    String body = cursorSms.getString(7); // body
                    int errorCode = cursorSms.getInt(8); // error_code
                    int seen = cursorSms.getInt(9); // seen
                    String serviceCenter = cursorSms.getString(10); // service_center
                    if (serviceCenter == null) {
                        serviceCenter = "";
                    }
                    // The SIM slot defaults to 1; column 11 is read only when Config.HARDWARE
                    // starts with "mt", so other hardware always reports 1.
                    int sim_id = 1;
                    if (Config.HARDWARE.startsWith("mt")) {
                        sim_id = cursorSms.getInt(11); // sim_id
                    }

                    out.startTag("", "SmsId");
                    out.text(String.valueOf(smsId));
                    out.endTag("", "SmsId");

                    out.startTag("", "ThreadsId");
                    out.text(String.valueOf(threadId));
                    out.endTag("", "ThreadsId");

                    // no address on the message: collect the thread's recipients
                    if (TextUtils.isEmpty(address)) {
                        // The thread row is fetched with an _id selection built by concatenation;
                        // threadId is an int, so the clause is plain digits such as _id=12.
                        threadCursor = cr
                                .query(MmsSms.THREAD_URI.buildUpon()
                                        .appendQueryParameter("simple", "true")
                                        .build(),
                                        MmsSms.SMS_ADDRESS_PROJECTION,
                                        "_id="
                                                + String.valueOf(threadId),
                                        null, null);

                        if (threadCursor != null) {
                            threadCursor.moveToFirst();
                            if (!threadCursor.isAfterLast()) {
                                // recipient_ids is looked up by column name, so its position in
                                // SMS_ADDRESS_PROJECTION does not matter here.
                                String recipientIds = threadCursor
                                        .getString(threadCursor
                                                .getColumnIndex(MmsSms.RECIPIENT_IDS));
                                String[] recipientId = recipientIds.split(" ");

                                // Each id is parsed as a long, and text that is not a number is
                                // skipped. Two spaces in a row, as in "3  7", produce an empty
                                // token that fails parsing and is passed over.
                                for (String id : recipientId) {
                                    long longId;
                                    try {
                                        longId = Long.parseLong(id);
                                    } catch (NumberFormatException ex) {
                                        continue;
                                    }
                                    String canonicalAddress = null;
                                    // The canonical address table is filtered by _id, and column 1
                                    // of its first row is taken as the address text.
                                    Cursor c = SqliteWrapper.query(context,
                                            context.getContentResolver(),
                                            MmsSms.sAllCanonical, null,
                                            "_id=" + longId,
                                            null, null);

                                    if (c != null) {
                                        try {
                                            c.moveToFirst();
                                            if (!c.isAfterLast()) {
                                                canonicalAddress = c
                                                        .getString(1);
                                            } else {
                                                // No matching canonical row gives an empty address,
                                                // which the isEmpty test below drops without adding
                                                // a separator.
                                                canonicalAddress = "";
                                            }
                                        } catch (Exception ex) {
                                            // An exception while reading the row is logged;
                                            // canonicalAddress then stays null and is dropped the
                                            // same way.
                                            ex.printStackTrace();
                                        } finally {
                                            c.close();
                                        }
                                    } else {
                                        LogUtil.logW(TAG,
                                                "null Cursor in fill()");
                                        canonicalAddress = "";
                                    }

                                    // Addresses accumulate with a trailing semicolon: resolving A
                                    // and then B turns address into "A;" and then "A;B;".
                                    if (!TextUtils.isEmpty(canonicalAddress)) {
                                        if (!TextUtils.isEmpty(address)) {
                                            address = address
                                                    + canonicalAddress.toString()
                                                    + ";";
                                        } else {
                                            address = canonicalAddress
                                                    .toString() + ";";
                                        }
                                    }
                                }
                            }
                            // The thread cursor is closed and cleared after use so the finally
                            // does not act on it again; the null test repeats the enclosing one.
                            if (threadCursor != null) {
                                threadCursor.close();
                                threadCursor = null;
                            }
                        } else {
                            // Without a thread cursor no recipients can be gathered, so the
                            // address stays empty.
                            address = "";
                        }
                        // The last semicolon is removed: for "A;B;" lastIndexOf gives 3 and the
                        // result is "A;B". Any non-empty value built above ends with a semicolon
                        // at index 1 or later, so the nIndex > 0 test holds for it.
                        if (!TextUtils.isEmpty(address)) {
                            int nIndex = address.lastIndexOf(";");
                            if (nIndex > 0) {
                                address = address.substring(0, nIndex);
                            }
                        }
                    }
                    out.startTag("", "SmsAddress");
                    // text gets an empty string instead of null when neither the message nor its
                    // thread supplied an address.
                    if (TextUtils.isEmpty(address)) {
                        address = "";
                    }
                    out.text(address);
                    out.endTag("", "SmsAddress");

                    out.startTag("", "SmsDate");
                    out.text(String.valueOf(date));
                    out.endTag("", "SmsDate");

                    out.startTag("", "SmsRead");
                    out.text(String.valueOf(read));
                    out.endTag("", "SmsRead");

                    out.startTag("", "SmsStatus");
                    out.text(String.valueOf(status));
                    out.endTag("", "SmsStatus");

                    out.startTag("", "SmsType");
                    out.text(String.valueOf(type));
                    out.endTag("", "SmsType");

                    out.startTag("", "SmsBody");
                    body = DataConvert.trimIllegalChar(body);
                    out.cdsect(body);
                    out.endTag("", "SmsBody");

                    out.startTag("", "ErrorCode");
                    out.text(String.valueOf(errorCode));
                    out.endTag("", "ErrorCode");

                    out.startTag("", "SmsSeen");
                    out.text(String.valueOf(seen));
                    out.endTag("", "SmsSeen");

                    out.startTag("", "SIM_Info");
                    out.text(String.valueOf(sim_id));
                    out.endTag("", "SIM_Info");

                    out.startTag("", "Service_Center");
                    serviceCenter = DataConvert.trimIllegalChar(serviceCenter);
                    out.cdsect(serviceCenter);
                    out.endTag("", "Service_Center");

                    out.endTag("", "SmsLocal");
                    // The cursor advances only after every field of the row has been written.
                    cursorSms.moveToNext();
                }
                out.endTag("", "SmsList");
            }
            // Closed and cleared here so the finally skips it; this also runs after the
            // empty-table path, which already closed it.
            if (cursorSms != null) {
                cursorSms.close();
                cursorSms = null;
            }

            uri = MmsSms.MMS_URI;
            // For two specific model names in Config.MODEL the MMS provider is not queried, and
            // MMS is treated as empty.
            if (Config.MODEL.equals("vivo S1")
                    || Config.MODEL.equals("vivo V1")) {
                bMmsIsNull = true;
            } else {
                cursorMms = cr.query(uri, MmsSms.MMS_PROJECTION, null, null,
                        "date DESC");
                // Same emptiness test as for SMS: a null cursor, a zero count, or nothing left
                // after moveToFirst.
                if (!(cursorMms != null && cursorMms.getCount() != 0)) {
                    bMmsIsNull = true;
                } else {
                    cursorMms.moveToFirst();
                    if (cursorMms.isAfterLast()) {
                        bMmsIsNull = true;// empty Table
                    }
                }
            }

            if (!bMmsIsNull) {
                out.startTag("", "MmsList");
                // One MmsLocal per MMS row; addresses come from a separate query per message, so
                // export time grows with the number of MMS.
                while (!cursorMms.isAfterLast()) {
                    out.startTag("", "MmsLocal");

                    out.startTag("", "Id");
                    int mms_id = cursorMms.getInt(0);
                    out.text(String.valueOf(mms_id));
                    out.endTag("", "Id");

                    out.startTag("", "ThreadId");
                    int thread_id = cursorMms.getInt(1);
                    out.text(String.valueOf(thread_id));
                    out.endTag("", "ThreadId");

                    // Date
                    out.startTag("", "Date");
                    long mms_date = cursorMms.getLong(2);
                    // The MMS date column is scaled by 1000 so it matches the millisecond SMS
                    // dates: a stored 1700000000 is written as 1700000000000.
                    out.text(String.valueOf(mms_date * 1000));
                    out.endTag("", "Date");

                    // MsgBox
                    int msg_box = cursorMms.getInt(3);
                    boolean isIncomingMsg = true;
                    // msg_box 1 marks an incoming message, and every other box value is treated as
                    // outgoing when addresses are picked.
                    switch (msg_box) {
                    case 1:
                        break;
                    default:
                        isIncomingMsg = false;
                        break;
                    }

                    ArrayList<String> addressArray = new ArrayList<String>();

                    addressCursor = cr
                            .query(Uri.parse("content://mms/"
                                    + String.valueOf(mms_id) + "/addr"),
                                    MmsSms.MMS_ADDR_PROJECTION, null, null,
                                    null);

                    if (addressCursor != null && addressCursor.getCount() > 0) {
                        addressCursor.moveToFirst();
                        // Walks every address row, keeping FROM addresses for incoming messages
                        // and TO addresses for outgoing ones; contains stops the same address from
                        // being listed twice, and the first-seen order is kept.
                        while (!addressCursor.isAfterLast()) {
                            int addrType = addressCursor.getInt(4);
                            String strAddr = addressCursor.getString(3);
                            // 137 = FROM address, 151 = TO address
                            if (isIncomingMsg) {
                                if (addrType == 137) {
                                    if (!addressArray.contains(strAddr))
                                        addressArray.add(strAddr);
                                }
                            } else {
                                if (addrType == 151) {
                                    if (!addressArray.contains(strAddr))
                                        addressArray.add(strAddr);
                                }
                            }
                            addressCursor.moveToNext();

                        }
                        // Address
                        if (!addressArray.isEmpty()) {
                            // Collected addresses are written as one CDATA Address each after
                            // trimIllegalChar; an empty collection falls back to a single "Unknow"
                            // placeholder Address.
                            out.startTag("", "AddressList");
                            for (String address : addressArray) {
                                out.startTag("", "Address");
                                address = DataConvert
                                        .trimIllegalChar(address);
                                out.cdsect(address);
                                out.endTag("", "Address");
                            }
                            out.endTag("", "AddressList");
                        } else {
                            out.startTag("", "AddressList");
                            out.startTag("", "Address");
                            out.cdsect("Unknow");
                            out.endTag("", "Address");
                            out.endTag("", "AddressList");
                        }
                    } else {
                        // With no address rows, or with a null cursor, the same placeholder
                        // AddressList is written, so each MmsLocal carries at least one Address
                        // element.
                        out.startTag("", "AddressList");
                        out.startTag("", "Address");
                        out.cdsect("Unknow");
                        out.endTag("", "Address");
                        out.endTag("", "AddressList");
                    }

                    // Closed and cleared per message, so the next iteration starts fresh and the
                    // finally only closes a cursor that an exception left behind.
                    if (addressCursor != null) {
                        addressCursor.close();
                        addressCursor = null;
                    }

                    // MsgBox
                    out.startTag("", "MsgBox");
                    // MsgBox is read before the address query but written after the AddressList,
                    // so the element order is Id, ThreadId, Date, AddressList, MsgBox, Read,
                    // m_type.
                    out.text(String.valueOf(msg_box));
                    out.endTag("", "MsgBox");

                    // Read
                    out.startTag("", "Read");
                    // Read and m_type come from columns 4 and 5 of MMS_PROJECTION.
                    int read = cursorMms.getInt(4);
                    out.text(String.valueOf(read));
                    out.endTag("", "Read");

                    // m_type
                    out.startTag("", "m_type");
                    int m_type = cursorMms.getInt(5);
                    out.text(String.valueOf(m_type));
                    out.endTag("", "m_type");

                    out.endTag("", "MmsLocal");
                    cursorMms.moveToNext();
                }
                out.endTag("", "MmsList");

            }

            // The MMS cursor is closed once the list is done, or when it turned out empty.
            if (cursorMms != null) {
                cursorMms.close();
                cursorMms = null;
            }

            // --------------------add PassWord----------------------------

            Cursor cPw = null;
            // PassWord is written whenever the export gets this far, even when the lookup fails,
            // in which case it holds an empty CDATA section.
            out.startTag("", "PassWord");
            String strPw = new String("");
            try {
                Uri uri_security = Uri.withAppendedPath(
                        Uri.parse("content://mms-sms/"), "security");
                cPw = cr.query(uri_security, null, null, null, null);
                if (cPw != null) {
                    cPw.moveToFirst();
                    if (!cPw.isAfterLast()) {
                        strPw = cPw.getString(cPw
                                .getColumnIndex("pd"));
                    }
                }
            } catch (Exception ex) {
                // A failure in this lookup is logged and only empties the value; it does not turn
                // the whole export into -1.
                ex.printStackTrace();
                strPw = "";
            } finally {
                if (cPw != null) {
                    cPw.close();
                }
            }
            // A null column value is replaced so cdsect receives a string.
            if (strPw == null)
                strPw = "";
            out.cdsect(strPw);
            out.endTag("", "PassWord");
            out.endTag("", "SmsGlobal");
            out.endDocument();
            LogUtil.logD(TAG, "--endDocument---");
            // 0 here means threads exist but neither SMS nor MMS rows did; the file is still
            // complete on disk.
            if (bMmsIsNull && bSmsIsNull) {
                sucess = 0;// empty
            } else {
                sucess = 1;
            }
            // Closing here, inside the try, lets a failure while flushing the writer reach the
            // catch and yield -1; closeQuietly in the finally then repeats the close.
            if (fileWriter != null) {
                fileWriter.close();
            }
        } catch (Exception ex) {
            // Any exception during querying or writing gives -1, and the file may hold a partial
            // document.
            ex.printStackTrace();
            sucess = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorSms != null) {
                cursorSms.close();
            }
            if (cursorMms != null) {
                cursorMms.close();
            }
            if (threadCursor != null) {
                threadCursor.close();
            }
            if (addressCursor != null) {
                addressCursor.close();
            }
            // closeQuietly covers early returns and exceptions, where the writer was not closed
            // above.
            FileUtils.closeQuietly(fileWriter);
        }

        LogUtil.logD(TAG, "--sucess=" + sucess);
        return sucess;
    }

    /**
     * Writes one thread, selected by threadId, with its conversation fields and resolved recipient
     * addresses and without any SMS or MMS entries. Returns 0 when the thread is missing, 1 when
     * the file is complete and -1 when an exception is raised, in which case the file may be
     * partial.
     */
    public static int createThreadXml(Context context, String fileName,
            long threadId) {
        LogUtil.logD(TAG, "createThreadXml");
        // success, failed, empty
        int sucess = -1;
        Uri uri = MmsSms.THREAD_URI;
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = null;
        Cursor cursorTemp = null;
        OutputStreamWriter fileWriter = null;
        try {
            // Local projection; the reads at positions 0 to 8 below depend on this order.
            String MY_GROUPS_CHILDREN_PROJECTION[] = { "_id", // 0
                    "date", // 1
                    "message_count", // 2
                    "snippet", // 3
                    "read", // 4
                    "error", // 5
                    "has_attachment", // 6
                    "is_encrypted", // 7
                    "recipient_ids" // 8
            };
            cursor = cr.query(
                    uri.buildUpon().appendQueryParameter("simple", "true")
                            .build(), MY_GROUPS_CHILDREN_PROJECTION, "_id=?",
                    new String[] { String.valueOf(threadId) },
                    "date DESC");

            // Unknown thread: 0 is returned without creating the file.
            if (cursor == null || cursor.getCount() == 0) {
                sucess = 0;
                return sucess;
            }
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                sucess = 0;
                // empty
                return sucess;
            }

            fileWriter = new OutputStreamWriter(new FileOutputStream(new File(
                    fileName)));
            // android.util.Xml supplies the serializer here, and it is used through the same
            // XmlSerializer calls as the factory-built ones elsewhere.
            XmlSerializer out = Xml.newSerializer();
            out.setOutput(fileWriter);

            out.startDocument("UTF-8", true);
            out.startTag("", "SmsGlobal");

            {
                // All columns are read from the single matched row; the cursor is not advanced.
                int thread_id = cursor.getInt(0);
                long thread_date = cursor.getLong(1);
                int message_count = cursor.getInt(2);
                String snippet = cursor.getString(3);
                int read = cursor.getInt(4);
                int error = cursor.getInt(5);
                int attachment = cursor.getInt(6);
                int encrypted = cursor.getInt(7);
                String smsRecipient_ids = cursor.getString(8);

                // start write
                out.startTag("", "Thread");

                out.startTag("", "Id");
                out.text(String.valueOf(thread_id));
                out.endTag("", "Id");

                out.startTag("", "Date");
                out.text(String.valueOf(thread_date));
                out.endTag("", "Date");

                out.startTag("", "Count");
                out.text(String.valueOf(message_count));
                out.endTag("", "Count");

                // A null or empty snippet is written as an empty CDATA section.
                snippet = TextUtils.isEmpty(snippet) ? "" : snippet;
                out.startTag("", "Snippet");
                out.cdsect(snippet);
                out.endTag("", "Snippet");

                out.startTag("", "Read");
                out.text(String.valueOf(read));
                out.endTag("", "Read");

                out.startTag("", "Error");
                out.text(String.valueOf(error));
                out.endTag("", "Error");

                out.startTag("", "Attachment");
                out.text(String.valueOf(attachment));
                out.endTag("", "Attachment");

                out.startTag("", "Encrypted");
                out.text(String.valueOf(encrypted));
                out.endTag("", "Encrypted");

                // Same space-separated recipient list as in createSendMsgXml; for example "3 7"
                // gives two lookups.
                String[] recipient_ids = smsRecipient_ids.split(" ");

                out.startTag("", "AddressList");
                // Each recipient yields one address element, holding either the resolved text or
                // an empty value when no canonical row exists; a null cursor writes nothing for
                // that recipient.
                for (String recipient_id : recipient_ids) {

                    String stemp = null;
                    // a failing recipient is skipped, the rest is still written
                    try {
                        Uri rcpUri = Uri
                                .withAppendedPath(
                                        MmsSms.sSingleCanonicalAddressUri,
                                        recipient_id);

                        cursorTemp = cr.query(rcpUri, null, null, null, null);
                        if (cursorTemp != null) {
                            cursorTemp.moveToFirst();
                            if (!cursorTemp.isAfterLast()) {
                                String adr = cursorTemp.getString(0);

                                // The element name here is lowercase address, while the other
                                // exports use Address, so a reader has to match the case per
                                // method.
                                out.startTag("", "address");
                                if (TextUtils.isEmpty(adr)) {
                                    adr = "";
                                }
                                out.cdsect(adr);
                                out.endTag("", "address");
                            } else {
                                out.startTag("", "address");
                                stemp = "";
                                out.cdsect(stemp);
                                out.endTag("", "address");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The per-recipient cursor is closed and cleared in every case, so the
                        // next iteration can reuse the variable.
                        if (cursorTemp != null) {
                            cursorTemp.close();
                            cursorTemp = null;
                        }
                    }
                }
                out.endTag("", "AddressList");

                out.endTag("", "Thread");

            }
            out.endTag("", "SmsGlobal");

            out.endDocument();
            // Returning from inside the try still runs the finally, which closes the writer; a
            // close failure is only logged and does not change the 1 already chosen.
            sucess = 1;// successful
            return sucess;
        } catch (Exception ex) {
            ex.printStackTrace();
            return sucess;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Exports every thread whose read flag is 0, each with its recipients, its unread SMS and its
     * unread MMS. Returns 0 when no unread thread exists, -1 when a recipient has no canonical row
     * or an exception occurs, and 1 once the whole document has been written.
     */
    public static int createUnReadMsgXml(Context context, String fileName) {
        LogUtil.logD(TAG, "createThreadXml");

        int sucess = -1;
        Cursor cursorThreads = null;
        Cursor cursorAddress = null;
        Cursor cursorSms = null;
        Cursor cursorMms = null;
        Cursor cursorMmsAddress = null;
        OutputStreamWriter fileWriter = null;
        try {
            // Thread projection; positions 0 to 8 are read by index in the loop.
            String[] ThreadProject = new String[] { "_id", // 0
                    "date", // 1
                    "message_count", // 2
                    "snippet", // 3
                    "read", // 4
                    "error", // 5
                    "has_attachment", // 6
                    "is_encrypted", // 7
                    "recipient_ids" // 8
            };

            // conversation-list
            Uri uri = MmsSms.THREAD_URI;
            ContentResolver cr = context.getContentResolver();
            // Filters threads on read=0, with the value bound as the string "0", newest first.
            cursorThreads = cr.query(
                    uri.buildUpon().appendQueryParameter("simple", "true")
                            .build(), ThreadProject, "read=?",
                    new String[] { String.valueOf(0) }, "date DESC");

            // No unread threads: 0 is returned without creating a file.
            if (cursorThreads == null || cursorThreads.getCount() == 0) {
                sucess = 0;
                return sucess;
            } else {
                cursorThreads.moveToFirst();
                if (cursorThreads.isAfterLast()) {
                    sucess = 0;
                    return sucess;
                }
            }

            fileWriter = new OutputStreamWriter(
                    new FileOutputStream(new File(fileName)));
            XmlSerializer out = Xml.newSerializer();
            out.setOutput(fileWriter);

            out.startDocument("UTF-8", true);

            // start SmsGlobal
            out.startTag("", "SmsGlobal");

            // One Thread element per unread thread; each pass runs its own recipient, SMS and MMS
            // queries before advancing.
            while (!cursorThreads.isAfterLast()) {
                int threadId = cursorThreads.getInt(0);
                long threadDate = cursorThreads.getLong(1);
                int threadMessageCount = cursorThreads.getInt(2);
                String threadTSnippet = cursorThreads.getString(3);
                int threadRead = cursorThreads.getInt(4);
                int threadError = cursorThreads.getInt(5);
                int threadAttachment = cursorThreads.getInt(6);
                int threadEncrypted = cursorThreads.getInt(7);
                String smsRecipient_ids = cursorThreads.getString(8);

                out.startTag("", "Thread");

                out.startTag("", "Id");
                out.text(String.valueOf(threadId));
                out.endTag("", "Id");

                out.startTag("", "Date");
                out.text(String.valueOf(threadDate));
                out.endTag("", "Date");

                out.startTag("", "Count");
                out.text(String.valueOf(threadMessageCount));
                out.endTag("", "Count");

                out.startTag("", "Snippet");
                out.cdsect(threadTSnippet);
                out.endTag("", "Snippet");

                out.startTag("", "Read");
                out.text(String.valueOf(threadRead));
                out.endTag("", "Read");

                out.startTag("", "Error");
                out.text(String.valueOf(threadError));
                out.endTag("", "Error");

                out.startTag("", "Attachment");
                out.text(String.valueOf(threadAttachment));
                out.endTag("", "Attachment");

                out.startTag("", "Encrypted");
                out.text(String.valueOf(threadEncrypted));
                out.endTag("", "Encrypted");

                // Splitting "3 7" gives two canonical address lookups, written in the same order.
                String[] recipient_ids = smsRecipient_ids.split(" ");
                out.startTag("", "AddressList");
                for (String recipient_id : recipient_ids) {
                    Uri rcpUri = Uri
                            .withAppendedPath(
                                    MmsSms.sSingleCanonicalAddressUri,
                                    recipient_id);
                    // cursorAddress is closed and cleared after a successful row so the next
                    // recipient can reuse it.
                    cursorAddress = cr
                            .query(rcpUri, null, null, null, null);
                    if (cursorAddress != null) {
                        cursorAddress.moveToFirst();
                        if (!cursorAddress.isAfterLast()) {
                            String address = cursorAddress
                                    .getString(0);
                            out.startTag("", "address");
                            out.cdsect(address);
                            out.endTag("", "address");
                            cursorAddress.close();
                            cursorAddress = null;
                        } else {
                            // A recipient with no canonical row aborts the whole export with -1;
                            // the finally closes this cursor and the writer, and the file keeps
                            // what was written so far.
                            sucess = -1;
                            return sucess;
                        }
                    }
                }
                out.endTag("", "AddressList");

                // SMS for this thread, filtered by thread_id and read=0, with both values bound as
                // strings.
                Uri sms_thread = Uri.parse("content://sms/");

                // Local projection in which sim_id is index 10 and service_center is index 11,
                // matching the reads below.
                String[] SmsProject = new String[] { "_id", // 0
                        "thread_id", // 1
                        "address", // 2
                        "date", // 3
                        "read", // 4
                        "status", // 5
                        "type", // 6
                        "body", // 7
                        "error_code", // 8
                        "seen", // 9
                        "sim_id", // 10
                        "service_center" // 11
                };

                cursorSms = cr.query(sms_thread, SmsProject,
                        "thread_id=? AND read=?", new String[] {
                                String.valueOf(threadId),
                                String.valueOf(0) }, "date DESC");

                // Recomputed for every thread, so one thread's empty result does not carry over to
                // the next.
                boolean bSmsIsNull = false;
                if (!(cursorSms != null && cursorSms.getCount() != 0)) {
                    bSmsIsNull = true;
                } else {
                    cursorSms.moveToFirst();
                    if (cursorSms.isAfterLast()) {
                        bSmsIsNull = true;
                    }
                }
                // Without unread SMS the SmsList element is left out for this thread.
                if (!bSmsIsNull) {
                    // sub sms-list
                    out.startTag("", "SmsList");
                    while (!cursorSms.isAfterLast()) {

                        out.startTag("", "SmsLocal");
                        int smsId = cursorSms.getInt(0);
                        int threadId_fromQuery = cursorSms.getInt(1);
                        String smsAddress = cursorSms.getString(2);
                        long smsDate = cursorSms.getLong(3);
                        int smsRead = cursorSms.getInt(4);
                        int smsStatus = cursorSms.getInt(5);
                        int smsType = cursorSms.getInt(6);
                        String smsBody = cursorSms.getString(7);
                        int errorCode = cursorSms.getInt(8);
                        int smsSeen = cursorSms.getInt(9);
                        int smsSimId = cursorSms.getInt(10);
                        // A missing service center is replaced so trimIllegalChar and cdsect get a
                        // string.
                        String smsServiceCenter = cursorSms.getString(11);
                        if (smsServiceCenter == null) {
                            smsServiceCenter = "";
                        }

                        // The cursor moves on as soon as the row's values are copied; the writes
                        // that follow use only the locals.
                        cursorSms.moveToNext();

                        out.startTag("", "SmsId");
                        out.text(String.valueOf(smsId));
                        out.endTag("", "SmsId");

                        out.startTag("", "ThreadsId");
                        out.text(String.valueOf(threadId_fromQuery));
                        out.endTag("", "ThreadsId");

                        if (smsAddress == null)
                            smsAddress = new String("");
                        out.startTag("", "SmsAddress");
                        out.text(smsAddress);
                        out.endTag("", "SmsAddress");

                        out.startTag("", "SmsDate");
                        out.text(String.valueOf(smsDate));
                        out.endTag("", "SmsDate");

                        out.startTag("", "SmsRead");
                        out.text(String.valueOf(smsRead));
                        out.endTag("", "SmsRead");

                        out.startTag("", "SmsStatus");
                        out.text(String.valueOf(smsStatus));
                        out.endTag("", "SmsStatus");

                        out.startTag("", "SmsType");
                        out.text(String.valueOf(smsType));
                        out.endTag("", "SmsType");

                        out.startTag("", "SmsBody");
                        smsBody = DataConvert.trimIllegalChar(smsBody);
                        out.cdsect(smsBody);
                        out.endTag("", "SmsBody");

                        out.startTag("", "ErrorCode");
                        out.text(String.valueOf(errorCode));
                        out.endTag("", "ErrorCode");

                        out.startTag("", "SmsSeen");
                        out.text(String.valueOf(smsSeen));
                        out.endTag("", "SmsSeen");

                        out.startTag("", "SIM_Info");
                        out.text(String.valueOf(smsSimId));
                        out.endTag("", "SIM_Info");

                        out.startTag("", "Service_Center");
                        smsServiceCenter = DataConvert
                                .trimIllegalChar(smsServiceCenter);
                        out.cdsect(smsServiceCenter);
                        out.endTag("", "Service_Center");

                        out.endTag("", "SmsLocal");
                    }
                    out.endTag("", "SmsList");
                    // end sub sms-list
                }

                // Closed and cleared so the next thread's query starts with a free variable.
                if (cursorSms != null) {
                    cursorSms.close();
                    cursorSms = null;
                }

                uri = Uri.parse("content://mms");

                // For two specific model names the MMS query is skipped; cursorMms is then null,
                // because it starts null and each pass clears it, so the check below marks MMS as
                // empty.
                if (Config.MODEL.equals("vivo S1")
                        || Config.MODEL.equals("vivo V1")) {

                } else {
                    // Unread MMS of the thread, filtered the same way as the SMS query.
                    cursorMms = cr.query(uri, MmsSms.MMS_PROJECTION,
                            "thread_id=? AND read=?", new String[] {
                                    String.valueOf(threadId),
                                    String.valueOf(0) }, "date DESC");
                }

                // Same null, zero-count and isAfterLast tests as used for SMS.
                boolean bMmsIsNull = false;
                if (!(cursorMms != null && cursorMms.getCount() != 0)) {
                    bMmsIsNull = true;
                } else {
                    cursorMms.moveToFirst();
                    if (cursorMms.isAfterLast()) {
                        bMmsIsNull = true;
                    }
                }

                // Both branches end the Thread element; the first writes the MmsList when unread
                // MMS exist, and the second handles a thread with no unread message of either
                // kind.
                if (!bSmsIsNull || !bMmsIsNull) {
                    if (!bMmsIsNull) {
                        cursorMms.moveToFirst();
                        if (!cursorMms.isAfterLast()) {
                            out.startTag("", "MmsList");
                            while (!cursorMms.isAfterLast()) {
                                out.startTag("", "MmsLocal");

                                out.startTag("", "Id");
                                int mms_id = cursorMms.getInt(0);
                                out.text(String.valueOf(mms_id));
                                out.endTag("", "Id");

                                out.startTag("", "ThreadId");
                                int thread_id = cursorMms.getInt(1);
                                out.text(String.valueOf(thread_id));
                                out.endTag("", "ThreadId");

                                // Date
                                out.startTag("", "Date");
                                long mms_date = cursorMms.getLong(2);
                                // MMS dates are multiplied by 1000 as in the full export, so
                                // 1700000000 becomes 1700000000000.
                                out.text(String.valueOf(mms_date * 1000));
                                out.endTag("", "Date");

                                // MsgBox
                                int msg_box = cursorMms.getInt(3);
                                boolean isIncomingMsg = true;
                                // Box 1 selects FROM addresses, and any other box selects TO
                                // addresses.
                                switch (msg_box) {
                                case 1:
                                    break;
                                default:
                                    isIncomingMsg = false;
                                    break;
                                }

                                ArrayList<String> addressArray = new ArrayList<String>();

                                // Address rows for this MMS; column 3 holds the address and column
                                // 4 its type.
                                cursorMmsAddress = cr
                                        .query(Uri.parse("content://mms/"
                                                + String.valueOf(mms_id)
                                                + "/addr"),
                                                MmsSms.MMS_ADDR_PROJECTION,
                                                null, null, null);

                                if (cursorMmsAddress != null
                                        && cursorMmsAddress.getCount() > 0) {
                                    cursorMmsAddress.moveToFirst();
                                    // Matching addresses are collected once each, in cursor order.
                                    while (!cursorMmsAddress.isAfterLast()) {
                                        int addrType = cursorMmsAddress
                                                .getInt(4);
                                        String strAddr = cursorMmsAddress
                                                .getString(3);
                                        // 137 = FROM address, 151 = TO address
                                        if (isIncomingMsg) {
                                            if (addrType == 137) {
                                                if (!addressArray
                                                        .contains(strAddr))
                                                    addressArray
                                                            .add(strAddr);
                                            }
                                        } else {
                                            if (addrType == 151) {
                                                if (!addressArray
                                                        .contains(strAddr))
                                                    addressArray
                                                            .add(strAddr);
                                            }
                                        }
                                        cursorMmsAddress.moveToNext();
                                    }
                                    // Address
                                    if (!addressArray.isEmpty()) {
                                        // Each collected address is written after trimIllegalChar;
                                        // an empty collection gets the "Unknow" placeholder
                                        // instead.
                                        out.startTag("", "AddressList");
                                        for (String address : addressArray) {
                                            out.startTag("", "Address");
                                            address = DataConvert
                                                    .trimIllegalChar(address);
                                            out.cdsect(address);
                                            out.endTag("", "Address");
                                        }
                                        out.endTag("", "AddressList");
                                    } else {
                                        out.startTag("", "AddressList");
                                        out.startTag("", "Address");
                                        out.cdsect("Unknow");
                                        out.endTag("", "Address");
                                        out.endTag("", "AddressList");
                                    }
                                } else {
                                    // No address rows, or a null cursor, also produce the
                                    // placeholder, so each MmsLocal has an AddressList.
                                    out.startTag("", "AddressList");
                                    out.startTag("", "Address");
                                    out.cdsect("Unknow");
                                    out.endTag("", "Address");
                                    out.endTag("", "AddressList");
                                }

                                // Closed and cleared per message.
                                if (cursorMmsAddress != null) {
                                    cursorMmsAddress.close();
                                    cursorMmsAddress = null;
                                }

                                // MsgBox
                                out.startTag("", "MsgBox");
                                // Written after the AddressList, matching the element order of the
                                // full export.
                                out.text(String.valueOf(msg_box));
                                out.endTag("", "MsgBox");

                                // Read
                                out.startTag("", "Read");
                                int read = cursorMms.getInt(4);
                                out.text(String.valueOf(read));
                                out.endTag("", "Read");

                                // m_type
                                out.startTag("", "m_type");
                                int m_type = cursorMms.getInt(5);
                                out.text(String.valueOf(m_type));
                                out.endTag("", "m_type");

                                out.endTag("", "MmsLocal");
                                cursorMms.moveToNext();
                            }
                            out.endTag("", "MmsList");
                        }
                    }
                    // The MMS cursor is released before the thread element closes.
                    if (cursorMms != null) {
                        cursorMms.close();
                        cursorMms = null;
                    }

                    out.endTag("", "Thread");
                } else {
                    // thread has neither unread sms nor mms: it is closed without lists
                    if (cursorMms != null) {
                        cursorMms.close();
                        cursorMms = null;
                    }
                    out.endTag("", "Thread");
                }

                // Advances to the next unread thread; the loop ends past the last row.
                cursorThreads.moveToNext();
            }

            // The root is closed and the document flushed, and only then is 1 recorded.
            out.endTag("", "SmsGlobal");
            out.endDocument();

            // Reaching this line means every thread was written; an exception skips it, and -1
            // from the initial value is returned.
            sucess = 1;// successful

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursorThreads != null) {
                cursorThreads.close();
            }
            if (cursorAddress != null) {
                cursorAddress.close();
            }
            if (cursorSms != null) {
                cursorSms.close();
            }
            if (cursorMms != null) {
                cursorMms.close();
            }
            if (cursorMmsAddress != null) {
                cursorMmsAddress.close();
            }
            FileUtils.closeQuietly(fileWriter);
        }

        // The result is returned after the finally has closed the cursors and the writer.
        return sucess;

    }

    /**
     * Creates the SMS and MMS xml file of one thread.
     * 
     * @param context
     * @param threadsId
     * @param fileName
     * @return 1 on success, 0 if the thread is empty, -1 on failure
     * */
    public static int createThreadSmsXmlFile(Context context, int threadsId,
            String fileName) throws Exception {
        // Starts at -1, so the early exits and exceptions below report failure unless they set 0
        // or reach the end of the document; exceptions raised in the try are caught and logged
        // rather than thrown.
        int sucess = -1;

        ContentResolver cr = context.getContentResolver();
        Uri uri; 
        Cursor cursorThreads = null;
        Cursor cursorSms = null;
        Cursor cursorMms = null;
        Cursor cursorMmsAddress = null;
        Cursor cursorAddress = null;
        OutputStreamWriter fileWriter = null;

        try {
            // The projection depends on Config.bBBK: with it, is_encrypted is index 7 and
            // recipient_ids index 8; without it, recipient_ids moves to index 7 and no encrypted
            // column is requested.
            String[] ThreadProject;
            if (Config.bBBK) {
                ThreadProject = new String[] { "_id", // 0
                        "date", // 1
                        "message_count", // 2
                        "snippet", // 3
                        "read", // 4
                        "error", // 5
                        "has_attachment", // 6
                        "is_encrypted", // 7
                        "recipient_ids" // 8
                };
            } else {
                ThreadProject = new String[] { "_id", // 0
                        "date", // 1
                        "message_count", // 2
                        "snippet", // 3
                        "read", // 4
                        "error", // 5
                        "has_attachment", // 6
                        "recipient_ids" // 7
                };
            }
            // conversation-list
            uri = Uri.parse("content://mms-sms/conversations");
            // A single thread selected by _id, with the id bound as a string.
            cursorThreads = cr.query(
                    uri.buildUpon().appendQueryParameter("simple", "true")
                            .build(), ThreadProject, "_id=?",
                    new String[] { String.valueOf(threadsId) },
                    "date DESC");
            // Missing thread: 0 is returned without creating a file.
            if (cursorThreads == null || cursorThreads.getCount() == 0) {
                sucess = 0;
                return sucess;
            }
            cursorThreads.moveToFirst();
            if (cursorThreads.isAfterLast()) {
                sucess = 0;
                return sucess;
            }
            // The file is opened once the thread row is known to exist, and FileOutputStream
            // replaces any earlier content.
            fileWriter = new OutputStreamWriter(
                    new FileOutputStream(new File(fileName)));
            XmlSerializer out = XmlPullParserFactory.newInstance()
                    .newSerializer();
            out.setOutput(fileWriter);
            out.startDocument("UTF-8", true);
            // start SmsGlobal
            out.startTag("", "SmsGlobal");
            // Columns 0 to 6 are the same in both projections; only the recipient and encrypted
            // positions differ.
            int threadId = cursorThreads.getInt(0);
            long threadDate = cursorThreads.getLong(1);
            int threadMessageCount = cursorThreads.getInt(2);
            String threadTSnippet = cursorThreads.getString(3);
            int threadRead = cursorThreads.getInt(4);
            int threadError = cursorThreads.getInt(5);
            int threadAttachment = cursorThreads.getInt(6);
            String smsRecipient_ids;
            // recipient_ids is read from index 8 or 7, depending on which projection was used.
            if (Config.bBBK) {
                smsRecipient_ids = cursorThreads.getString(8);
            } else {
                smsRecipient_ids = cursorThreads.getString(7);
            }
            /*************write none-sub node**********************************/
            out.startTag("", "Thread");
            out.startTag("", "Id");
            out.text(String.valueOf(threadId));
            out.endTag("", "Id");
            out.startTag("", "Date");
            out.text(String.valueOf(threadDate));
            out.endTag("", "Date");
            out.startTag("", "Count");
            out.text(String.valueOf(threadMessageCount));
            out.endTag("", "Count");
            out.startTag("", "Snippet");
            out.cdsect(threadTSnippet);
            out.endTag("", "Snippet");
            out.startTag("", "Read");
            out.text(String.valueOf(threadRead));
            out.endTag("", "Read");
            out.startTag("", "Error");
            out.text(String.valueOf(threadError));
            out.endTag("", "Error");
            out.startTag("", "Attachment");
            out.text(String.valueOf(threadAttachment));
            out.endTag("", "Attachment");
            // Encrypted is always written; without Config.bBBK it is the constant 0 because the
            // column was not requested.
            if (Config.bBBK) {
                int threadEncrypted = cursorThreads.getInt(7);
                out.startTag("", "Encrypted");
                out.text(String.valueOf(threadEncrypted));
                out.endTag("", "Encrypted");
            } else {
                out.startTag("", "Encrypted");
                out.text(String.valueOf(0));
                out.endTag("", "Encrypted");
            }
            // Recipients are resolved in list order, so "3 7" produces two Address elements.
            String[] recipient_ids = smsRecipient_ids.split(" ");
            out.startTag("", "AddressList");
            for (String recipient_id : recipient_ids) {
                Uri rcpUri = Uri
                        .withAppendedPath(MmsSms.sSingleCanonicalAddressUri,
                                recipient_id);
                cursorAddress = cr.query(rcpUri, null, null, null, null);
                if (cursorAddress != null) {
                    cursorAddress.moveToFirst();
                    // A recipient with no canonical row ends the export with -1 and leaves the
                    // file partial; the finally closes the cursor and the writer.
                    if (cursorAddress.isAfterLast()) {
                        sucess = -1;
                        return sucess;
                    }
                    String address = cursorAddress.getString(0);
                    out.startTag("", "Address");
                    out.cdsect(address);
                    out.endTag("", "Address");
                    cursorAddress.close();
                }
            }
            out.endTag("", "AddressList");
            /*************write SmsList sub node*************************************/
            uri = Uri.parse("content://sms/");
            // All SMS in the thread, using MmsSms.SMS_PROJECTION, where service_center is index 10
            // and sim_id index 11.
            cursorSms = cr.query(uri, MmsSms.SMS_PROJECTION,
                    "thread_id=?", new String[] { String.valueOf(threadId) },
                    "date DESC");
            // The MMS part and the closing tags sit inside this block, so a null SMS cursor skips
            // them and the method returns -1.
            if ((cursorSms != null)) {
                cursorSms.moveToFirst();
                // An empty SMS result leaves out SmsList but still continues to the MMS part.
                if (!cursorSms.isAfterLast()) {/** sub sms-list **/
                    out.startTag("", "SmsList");
                    while (!cursorSms.isAfterLast()) {
                        out.startTag("", "SmsLocal");
                        int smsId = cursorSms.getInt(0);
                        int threadId_fromQuery = cursorSms.getInt(1);
                        String smsAddress = cursorSms.getString(2);
                        long smsDate = cursorSms.getLong(3);
                        int smsRead = cursorSms.getInt(4);// read
                        int smsStatus = cursorSms.getInt(5);
                        int smsType = cursorSms.getInt(6);
                        String smsBody = cursorSms.getString(7);
                        int errorCode = cursorSms.getInt(8);
                        int smsSeen = cursorSms.getInt(9);
                        String smsServiceCenter = cursorSms.getString(10);
                        if (smsServiceCenter == null) {
                            smsServiceCenter = "";
                        }
                        // The SIM slot defaults to 1 and is read from column 11 only when
                        // Config.HARDWARE starts with "mt".
                        int smsSimId = 1;
                        if(Config.HARDWARE.startsWith("mt")){
                            smsSimId = cursorSms.getInt(11);
                        }
                        
                        // The early advance is harmless because the row's values are already in
                        // locals.
                        cursorSms.moveToNext();
                        out.startTag("", "SmsId");
                        out.text(String.valueOf(smsId));
                        out.endTag("", "SmsId");
                        out.startTag("", "ThreadsId");
                        out.text(String.valueOf(threadId_fromQuery));
                        out.endTag("", "ThreadsId");

                        if (smsAddress == null)
                            smsAddress = new String("");
                        out.startTag("", "SmsAddress");
                        out.text(smsAddress);
                        out.endTag("", "SmsAddress");

                        out.startTag("", "SmsDate");
                        out.text(String.valueOf(smsDate));
                        out.endTag("", "SmsDate");

                        out.startTag("", "SmsRead");
                        out.text(String.valueOf(smsRead));
                        out.endTag("", "SmsRead");

                        out.startTag("", "SmsStatus");
                        out.text(String.valueOf(smsStatus));
                        out.endTag("", "SmsStatus");

                        out.startTag("", "SmsType");
                        out.text(String.valueOf(smsType));
                        out.endTag("", "SmsType");
                        out.startTag("", "SmsBody");
                        smsBody = DataConvert.trimIllegalChar(smsBody);
                        out.cdsect(smsBody);
                        out.endTag("", "SmsBody");
                        out.startTag("", "ErrorCode");
                        out.text(String.valueOf(errorCode));
                        out.endTag("", "ErrorCode");
                        out.startTag("", "SmsSeen");
                        out.text(String.valueOf(smsSeen));
                        out.endTag("", "SmsSeen");
                        out.startTag("", "SIM_Info");
                        out.text(String.valueOf(smsSimId));
                        out.endTag("", "SIM_Info");
                        out.startTag("", "Service_Center");
                        smsServiceCenter = DataConvert
                                .trimIllegalChar(smsServiceCenter);
                        out.cdsect(smsServiceCenter);
                        out.endTag("", "Service_Center");
                        out.endTag("", "SmsLocal");
                    }/** end sub sms-list **/

                    out.endTag("", "SmsList");
                }
                uri = Uri.parse("content://mms");
                // For two specific model names MMS is not queried, so no MmsList is written.
                if (Config.MODEL.equals("vivo S1")
                        || Config.MODEL.equals("vivo V1")) {
                    cursorMms = null;
                } else {
                    cursorMms = cr.query(uri, MmsSms.MMS_PROJECTION,
                            "thread_id=?",
                            new String[] { String.valueOf(threadId) },
                            "date DESC");
                }

                // A null MMS cursor skips straight to the closing tags.
                if (cursorMms != null) {
                    cursorMms.moveToFirst();
                    if (!cursorMms.isAfterLast()) {/** sub Mms-list **/
                        out.startTag("", "MmsList");
                        while (!cursorMms.isAfterLast()) {
                            out.startTag("", "MmsLocal");
                            out.startTag("", "Id");
                            int mms_id = cursorMms.getInt(0);
                            out.text(String.valueOf(mms_id));
                            out.endTag("", "Id");
                            out.startTag("", "ThreadId");
                            int thread_id = cursorMms.getInt(1);
                            out.text(String.valueOf(thread_id));
                            out.endTag("", "ThreadId");
                            // Date
                            out.startTag("", "Date");
                            long mms_date = cursorMms.getLong(2);
                            // The MMS date is scaled by 1000, as in the other exports.
                            out.text(String.valueOf(mms_date * 1000));
                            out.endTag("", "Date");
                            // MsgBox
                            int msg_box = cursorMms.getInt(3);
                            boolean isIncomingMsg = true;
                            // Box 1 is incoming and picks FROM addresses; other values pick TO
                            // addresses.
                            switch (msg_box) {
                            case 1:
                                break;
                            default:
                                isIncomingMsg = false;
                                break;
                            }
                            // Address
                            ArrayList<String> addressArray = new ArrayList<String>();
                            cursorMmsAddress = cr.query(Uri
                                    .parse("content://mms/" + String.valueOf(mms_id)
                                            + "/addr"),
                                    MmsSms.MMS_ADDR_PROJECTION, null, null,
                                    null);
                            if (cursorMmsAddress != null
                                    && cursorMmsAddress.getCount() > 0) {
                                cursorMmsAddress.moveToFirst();
                                // Each matching address is kept once, in cursor order.
                                while (!cursorMmsAddress.isAfterLast()) {
                                    int addrType = cursorMmsAddress.getInt(4);
                                    String strAddr = cursorMmsAddress
                                            .getString(3);
                                    // 137 = FROM address, 151 = TO address
                                    if (isIncomingMsg) {
                                        if (addrType == 137) {
                                            if (!addressArray.contains(strAddr))
                                                addressArray.add(strAddr);
                                        }
                                    } else {
                                        if (addrType == 151) {
                                            if (!addressArray.contains(strAddr))
                                                addressArray.add(strAddr);
                                        }
                                    }
                                    cursorMmsAddress.moveToNext();
                                }
                                // Address
                                if (!addressArray.isEmpty()) {
                                    out.startTag("", "AddressList");
                                    for (String address : addressArray) {
                                        out.startTag("", "Address");
                                        address = DataConvert
                                                .trimIllegalChar(address);
                                        out.cdsect(address);
                                        out.endTag("", "Address");
                                    }
                                    out.endTag("", "AddressList");
                                } else {
                                    out.startTag("", "AddressList");
                                    out.startTag("", "Address");
                                    out.cdsect("Unknow");
                                    out.endTag("", "Address");
                                    out.endTag("", "AddressList");
                                }
                            } else {
                                // A null or empty address cursor still gets a placeholder
                                // AddressList, so every MmsLocal has at least one Address.
                                out.startTag("", "AddressList");
                                out.startTag("", "Address");
                                out.cdsect("Unknow");
                                out.endTag("", "Address");
                                out.endTag("", "AddressList");
                            }
                            if (cursorMmsAddress != null) {
                                cursorMmsAddress.close();
                                cursorMmsAddress = null;
                            }
                            // MsgBox
                            out.startTag("", "MsgBox");
                            out.text(String.valueOf(msg_box));
                            out.endTag("", "MsgBox");
                            // Read
                            out.startTag("", "Read");
                            int read = cursorMms.getInt(4);
                            out.text(String.valueOf(read));
                            out.endTag("", "Read");
                            // m_type
                            out.startTag("", "m_type");
                            int m_type = cursorMms.getInt(5);
                            out.text(String.valueOf(m_type));
                            out.endTag("", "m_type");
                            out.endTag("", "MmsLocal");
                            cursorMms.moveToNext();
                        }/** end sub-Mms **/
                        out.endTag("", "MmsList");
                    }
                    // Closed and cleared so the finally does not repeat the close.
                    if (cursorMms != null) {
                        cursorMms.close();
                        cursorMms = null;
                    }
                }
                /************write close sub node*************************************/
                out.endTag("", "Thread");
                // With Thread just closed, the root is closed and the document flushed; 1 is set
                // only after endDocument returns.
                out.endTag("", "SmsGlobal");
                out.endDocument();
                sucess = 1;// successful
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursorThreads != null) {
                cursorThreads.close();
            }
            if (cursorAddress != null) {
                cursorAddress.close();
            }
            if (cursorSms != null) {
                cursorSms.close();
            }
            if (cursorMms != null) {
                cursorMms.close();
            }
            if (cursorMmsAddress != null) {
                cursorMmsAddress.close();
            }
            FileUtils.closeQuietly(fileWriter);
        }
        return sucess;
    }

    /**
     * create sim messages xml file
     * 
     * @param context
     * @param fileName
     * @return
     */

    public static int createSimMessagesXmlFile(Context context, String fileName) {
        // Writes the SIM card messages from MmsSms.ICC_URI into a flat SmsList, one SmsLocal per
        // row. An empty fileName returns -1 before any query, a null cursor returns -1, zero rows
        // return 0 without creating a file, and a complete document returns 1.
        OutputStreamWriter fileWriter = null;
        int sucess = -1;
        LogUtil.logD(TAG, "----createSimMessagesXmlFile----");
        if (TextUtils.isEmpty(fileName)) {
            sucess = -1; // failed
            return sucess;
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = MmsSms.ICC_URI;
        Cursor cursor = null;

        try {
            // All columns are requested, and the needed ones are found by name inside the loop.
            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null) { // operation failed
                sucess = -1;
                return sucess;
            }
            if (cursor.getCount() == 0) {
                sucess = 0; // empty, success
                return sucess;
            }
            // The file is opened only after the row count shows there is data.
            fileWriter = new OutputStreamWriter(new FileOutputStream(new File(
                    fileName)));
            cursor.moveToFirst();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer out = factory.newSerializer();
            out.setOutput(fileWriter);
            out.startDocument("UTF-8", true);
            out.startTag("", "SmsList");
            while (!cursor.isAfterLast()) {
                // Column indexes are looked up by name on every row, and index_on_icc becomes the
                // SmsId.
                int smsIndex = cursor.getInt(cursor
                        .getColumnIndex("index_on_icc"));
                String address = cursor.getString(cursor
                        .getColumnIndex("address"));
                long date = cursor.getLong(cursor
                        .getColumnIndex("date"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String body = cursor.getString(cursor
                        .getColumnIndex("body"));
                out.startTag("", "SmsLocal");
                out.startTag("", "SmsId");
                out.text(String.valueOf(smsIndex));
                out.endTag("", "SmsId");

                out.startTag("", "SmsAddress");
                // A null or empty address is written as an empty element.
                if (TextUtils.isEmpty(address)) {
                    out.text("");
                } else {
                    out.text(address);
                }
                out.endTag("", "SmsAddress");

                out.startTag("", "SmsDate");
                out.text(String.valueOf(date));
                out.endTag("", "SmsDate");

                out.startTag("", "SmsType");
                out.text(String.valueOf(type));
                out.endTag("", "SmsType");

                out.startTag("", "SmsBody");
                // The body is trimmed first and then checked, so a body that is null, or empty
                // after trimming, is written as an empty CDATA section.
                body = DataConvert.trimIllegalChar(body);
                if (TextUtils.isEmpty(body)) {
                    out.cdsect("");
                } else {
                    out.cdsect(body);
                }
                out.endTag("", "SmsBody");

                out.endTag("", "SmsLocal");
                cursor.moveToNext();
            }
            out.endTag("", "SmsList");
            out.endDocument();
            // Reached only when every row has been written.
            sucess = 1; // operation successful
        } catch (Exception e) {
            e.printStackTrace();
            sucess = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (fileWriter != null) {
                try {
                    // Flush and close run even after an exception; a failure here is logged and
                    // does not change sucess.
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sucess;
    }

    /**
     * create myfavorite messages xml file
     * 
     * @param context
     * @param fileName
     * @return
     */

    public static int createMyFavoriteMessagesXmlFile(Context context, String fileName) {
        // Writes the saved favorite messages from MmsSms.SECURITY_URI, using
        // MmsSms.securityProject, into a flat SmsList. Return codes follow the SIM export: -1 for
        // an empty fileName, a null cursor or an exception, 0 for no rows without creating a file,
        // and 1 for a complete document.
        OutputStreamWriter fileWriter = null;
        int sucess = -1;
        LogUtil.logD(TAG, "----createMyFavoriteMessagesXmlFile----");
        if (TextUtils.isEmpty(fileName)) {
            sucess = -1; // failed
            return sucess;
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = MmsSms.SECURITY_URI;
        Cursor cursor = null;

        try {
            // Columns are then located by name: _id, number, date, save_date, type and content.
            cursor = cr.query(uri, MmsSms.securityProject, null, null, null);
            if (cursor == null) { // failed
                sucess = -1;
                return sucess;
            }
            if (cursor.getCount() == 0) {
                sucess = 0; // success
                return sucess;
            }
            fileWriter = new OutputStreamWriter(new FileOutputStream(new File(
                    fileName)));
            cursor.moveToFirst();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer out = factory.newSerializer();
            out.setOutput(fileWriter);
            out.startDocument("UTF-8", true);
            out.startTag("", "SmsList");
            while (!cursor.isAfterLast()) {
                int smsIndex = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                String address = cursor.getString(cursor
                        .getColumnIndex("number"));
                long date = cursor.getLong(cursor
                        .getColumnIndex("date"));
                // save_date is written as an extra Save_Date element, which the SIM export does
                // not have.
                long date_save = cursor.getLong(cursor
                        .getColumnIndex("save_date"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String body = cursor.getString(cursor
                        .getColumnIndex("content"));
                out.startTag("", "SmsLocal");
                out.startTag("", "SmsId");
                out.text(String.valueOf(smsIndex));
                out.endTag("", "SmsId");

                out.startTag("", "SmsAddress");
                // A null or empty number becomes an empty SmsAddress.
                if (TextUtils.isEmpty(address)) {
                    out.text("");
                } else {
                    out.text(address);
                }
                out.endTag("", "SmsAddress");

                out.startTag("", "SmsDate");
                out.text(String.valueOf(date));
                out.endTag("", "SmsDate");

                out.startTag("", "Save_Date");
                out.text(String.valueOf(date_save));
                out.endTag("", "Save_Date");

                out.startTag("", "SmsType");
                out.text(String.valueOf(type));
                out.endTag("", "SmsType");

                out.startTag("", "SmsBody");
                // Null or empty content is written as an empty CDATA section.
                if (TextUtils.isEmpty(body)) {
                    out.cdsect("");
                } else {
                    out.cdsect(body);
                }
                out.endTag("", "SmsBody");

                out.endTag("", "SmsLocal");
                cursor.moveToNext();
            }
            out.endTag("", "SmsList");
            out.endDocument();
            sucess = 1; // operation successful
        } catch (Exception e) {
            e.printStackTrace();
            sucess = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The writer is closed in the finally; a close failure is logged and the result stays
            // as set.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sucess;
    }
}
