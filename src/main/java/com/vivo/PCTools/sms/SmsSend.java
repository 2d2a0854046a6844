/*
 * Sends the oldest queued SMS of one conversation. Each method queries the SMS provider's queued
 * view for the thread in ascending date order and takes the first row. It decrypts the body when
 * the conversation's is_encrypted flag is 1, then passes address, text, thread id and message URI
 * to smsSingleRecSender, with msgId and ChannelID forwarded to the send call.
 * sendFirstQueuedMessage reads the SIM id from the row on "mt" hardware and checks encryption only
 * under Config.bBBK. sendFirstQueuedMessageGemini uses the caller's simId and checks encryption
 * unconditionally.
 */
package com.vivo.PCTools.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.LogUtil;

public class SmsSend {
    public static final String TYPE = "type";
    /**
     * The type of all messages.
     */
    public static final int MESSAGE_TYPE_ALL    = 0;

    /**
     * The type of inbox messages.
     */
    public static final int MESSAGE_TYPE_INBOX  = 1;

    /**
     * The type of sent messages.
     */
    public static final int MESSAGE_TYPE_SENT   = 2;

    /**
     * The type of draft messages.
     */
    public static final int MESSAGE_TYPE_DRAFT  = 3;

    /**
     * The type of outbox messages.
     */
    public static final int MESSAGE_TYPE_OUTBOX = 4;

    /**
     * The type of failed outgoing messages.
     */
    public static final int MESSAGE_TYPE_FAILED = 5;  // for failed outgoing messages

    /**
     * The type of messages that are scheduled to be sent at a later time.
     */
    public static final int MESSAGE_TYPE_QUEUED = 6;  // for messages to send later
    
    /**
     * Indexes into rows of MmsSms.SEND_PROJECTION, so they must follow that projection's column
     * order: id, thread id, address, body, status, SIM id.
     */
    private static final int SEND_COLUMN_ADDRESS  = 2;
    private static final int SEND_COLUMN_BODY     = 3;
    private static final int SEND_COLUMN_THREAD_ID = 1;
    private static final int SEND_COLUMN_ID       = 0;
    private static final int SEND_COLUMN_STATUS   = 4;
    private static final int SEND_COLUMN_SIMID = 5;
    public final static String EXTRA_MESSAGE_SENT_SEND_NEXT = "SendNextMsg";
    private static String TAG = "SmsSend";
    public static final int STATUS_PENDING = 32;


    public static final int RESULT_ERROR_LIMIT_EXCEEDED = 5;
    public static final int RESULT_ERROR_FDN_CHECK_FAILURE = 6;
    public static final int RESULT_ERROR_INVALID_ADDRESS = 8;
    public static final int RESULT_ERROR_SIM_MEM_FULL = 7;

    public static void sendFirstQueuedMessage(Context context, int msgId, int ChannelID, long threadId) {
      
        LogUtil.logD(TAG, "---SendFirstQueuedMessage---msgId=" + msgId);

        // Get the first unsent message
        Uri uri = Uri.parse("content://sms/queued");
        ContentResolver resolver = context.getContentResolver();
        // With date ASC, moveToFirst lands on the oldest queued message of the thread; an empty
        // result sends nothing and only closes the cursor.
        Cursor c = resolver.query(uri, MmsSms.SEND_PROJECTION,
            "thread_id=?",new String[]{String.valueOf(threadId)},"date ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                String msgText = c.getString(SEND_COLUMN_BODY);
                String address = c.getString(SEND_COLUMN_ADDRESS);
                int threadId1 = c.getInt(SEND_COLUMN_THREAD_ID);
               int status = c.getInt(SEND_COLUMN_STATUS);

                int sim_id = -1;
                // The SIM column is read only on hardware whose name starts with "mt"; elsewhere
                // sim_id stays -1.
                if (Config.HARDWARE.startsWith("mt")) {
                    sim_id = c.getInt(SEND_COLUMN_SIMID);
                }
                
                if (Config.bBBK) {
                    Uri mThreadIdUri = Uri.parse("content://mms-sms/conversations");
                    String[] projects = new String[] { 
                         "_id", "is_encrypted"};
                    // Looks up the conversation whose _id equals the message's thread id in the
                    // simple conversations view; column 1 of the result is is_encrypted.
                    Cursor mThreadsCursor = resolver.query(
                            mThreadIdUri.buildUpon().appendQueryParameter("simple", "true").build(),
                            projects, "_id=?", new String[] { String.valueOf(threadId1) },
                            null);

                    // Without a conversation cursor nothing is sent; c is closed here because this
                    // early return skips the later close.
                    if (mThreadsCursor == null) {
                        LogUtil.logD(TAG, "--sendFirstQueuedMessage----cursorThreads is null");
                        c.close();
                        return;
                    }
                    mThreadsCursor.moveToFirst();
                    int isEncrypted = -1;
                    // A missing or unreadable conversation row is swallowed and isEncrypted stays
                    // -1, so the text is sent as stored; only the value 1 triggers decryption.
                    try {
                        isEncrypted = mThreadsCursor.getInt(1);
                    } catch (Exception e) {
                    }
                    mThreadsCursor.close();
                    if (isEncrypted == 1) {
                        LogUtil.logD(TAG, "SmsReceiverService--sendFirstQueuedMessage----getInCncryted message");

                        String decodeText = TextEncrypted.forceGetDesString(msgText);

                        msgText = decodeText;
                    }
                }
                int isMsgId = c.getInt(SEND_COLUMN_ID);
                Uri msgUri = ContentUris.withAppendedId(Uri.parse("content://sms"), isMsgId);

                smsSingleRecSender sender;
                if(Config.HARDWARE.startsWith("mt")){
                    sender = new smsSingleRecSender(context, address, msgText, threadId1,
                            false, msgUri, sim_id);
                }else{	
                    sender = new smsSingleRecSender(context, address, msgText, threadId1,
                            false, msgUri, -1);
                }
                // Every needed row value is already copied into locals, so the cursor can be
                // closed before sending.
                c.close();
                
                sender.sendMessage(msgId,ChannelID);
            } else {
                c.close();
            }
        }
    }

    public static void sendFirstQueuedMessageGemini(Context context, int msgId, int ChannelID, long threadId, int simId) {
        LogUtil.logD(TAG,"---sendFirstQueuedMessageGemini---msgId=" + msgId + "---simId=" + simId);
        // Get the first unsent message
        Uri uri = Uri.parse("content://sms/queued");
        ContentResolver resolver = context.getContentResolver();
       
       // Same query as sendFirstQueuedMessage; here the outer finally closes c on every exit,
       // including the early return and send failures.
       Cursor c = resolver.query(uri, MmsSms.SEND_PROJECTION,
            "thread_id=?",new String[]{String.valueOf(threadId)},"date ASC");

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String msgText = c.getString(SEND_COLUMN_BODY);
                    String address = c.getString(SEND_COLUMN_ADDRESS);
                    int threadId1 = c.getInt(SEND_COLUMN_THREAD_ID);
                    int status = c.getInt(SEND_COLUMN_STATUS);

                    // decrypt the text if the conversation is encrypted
                    Uri mThreadIdUri = Uri.parse("content://mms-sms/conversations");
                    String[] projects = new String[] { "_id", "is_encrypted" };
                    // Starts at 0, so any failure in the conversation lookup is printed and
                    // treated as not encrypted.
                    int isEncrypted = 0;
                    try {
                        Cursor mThreadsCursor = resolver.query(
                                mThreadIdUri.buildUpon().appendQueryParameter("simple", "true").build(),
                                projects, "_id=?", new String[] { String.valueOf(threadId1) },
                                null);

                        if (mThreadsCursor == null) {
                            Log.v(TAG, "SmsReceiverService--sendFirstQueuedMessage--232--cursorThreads is null");
                            // Returning here sends nothing, but the outer finally still closes c.
                            return;
                        }
                        mThreadsCursor.moveToFirst();
                        try {
                            isEncrypted = mThreadsCursor.getInt(1);
                        } finally {
                            mThreadsCursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isEncrypted == 1) {
                        Log.v(TAG, "SmsReceiverService--sendFirstQueuedMessage--240--getInCncryted message");

                        String decrypted = TextEncrypted.forceGetDesString(msgText);
                        msgText = decrypted;
                    }

                    int isMsgId = c.getInt(SEND_COLUMN_ID);
                    Uri msgUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, isMsgId);

                    // Unlike the other method, the fourth argument is true exactly when the row's
                    // status equals STATUS_PENDING (32); the SIM id is the caller's simId.
                    smsSingleRecSender sender = new smsSingleRecSender(context, address, msgText,
                            threadId1, status == STATUS_PENDING, msgUri, simId);

                    // Send failures are logged and not rethrown, so the caller gets no signal of
                    // the failure.
                    try {
                        sender.sendMessageGemini(msgId, ChannelID);

                    } catch (Exception e) {
                        Log.e(TAG, "sendFirstQueuedMessage: failed to send message " + msgUri + ", caught ", e);
                      
                    }
                }
            } finally {
                c.close();
            }
        } else {
            LogUtil.logE(TAG,"cursol is null");
        }
    }
}
