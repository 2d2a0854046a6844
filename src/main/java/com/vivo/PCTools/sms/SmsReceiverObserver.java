/*
 * Watches the SMS provider and tells a Handler about a newly received inbox message, then stops
 * watching. The constructor registers for MmsContract.Sms.CONTENT_URI and its descendants, using
 * the same Handler for callbacks and for the result. Both callbacks report by posting a Message
 * with what 2 and a uri string in its data bundle. The observer unregisters itself after the first
 * change without a URI, or after the first change whose URI is a single sms row. A new observer is
 * therefore needed for each message to be caught.
 */
package com.vivo.PCTools.sms;

import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

public class SmsReceiverObserver extends ContentObserver {

    private Context context = null;

    private Handler handler = null;

    private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private final static Uri inboxUri = Uri.parse("content://sms/inbox");

    static {
        uriMatcher.addURI("sms", "#", 1);
    }

    public SmsReceiverObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        this.context.getContentResolver().registerContentObserver(MmsContract.Sms.CONTENT_URI, true, this);
    }

    /**
     * Handles notifications without a URI: takes the newest inbox row by date and reports it as
     * the inbox URI plus its _id, with no type or encryption check.
     */
    @Override
    public void onChange(boolean selfChange) {
        LogUtil.logD("SmsReceiverObserver", "onChange2  selfChange:" + selfChange);
        Cursor cursor = this.context
                .getContentResolver()
                .query(inboxUri, new String[] {
                        "_id"}, null, null, "date DESC");
        if (cursor != null && cursor.moveToFirst()) {
            Uri uri = Uri.withAppendedPath(inboxUri, cursor.getString(0));
            Bundle bundle = new Bundle();
            bundle.putString("uri", uri.toString());
            Message mg = new Message();
            mg.what = 2;
            mg.setData(bundle);
            handler.sendMessage(mg);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Unregisters even when the inbox is empty, so this path fires at most once.
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        LogUtil.logD("SmsReceiverObserver", "onChange1  selfChange:" + selfChange + " uri:" + uri);
        // Unregistering before the queries means further changes are not delivered to this
        // observer while this one is handled.
        if (uri != null && uriMatcher.match(uri) == 1) {
            context.getContentResolver().unregisterContentObserver(this);
            Cursor cur = context
                    .getContentResolver()
                    .query(uri, new String[] {
                            "type", "thread_id"}, null, null, null);
            int type = -1;
            boolean isEncrypted = false;
            // type stays -1 when the row no longer exists, which blocks the report below.
            if (cur != null && cur.moveToFirst()) {
                type = cur.getInt(0);
                int thread_id = cur.getInt(1);
                // Encryption is read from the conversation row whose _id equals the message's
                // thread_id. Without encryption support, isEncrypted stays false.
                if (DeviceInfo.isEncryptionSupported) {
                    Uri threadIdUri = SmsUris.conversationsUri.buildUpon()
                            .appendQueryParameter("simple", "true")
                            .appendQueryParameter("querytype", "all")
                            .build();
                    Cursor cursor = context.getContentResolver().query(threadIdUri, new String[] {
                            "is_encrypted"}, "_id = ?", new String[] {
                            String.valueOf(thread_id)}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        isEncrypted = cursor.getInt(0) > 0;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }
            LogUtil.logD("SmsReceiverObserver", "type: " + type + "isEncrypted:" + isEncrypted);
            // only forward received (inbox) messages that are not in an encrypted thread
            if (type == 1 && !isEncrypted) {
                Bundle bundle = new Bundle();
                bundle.putString("uri", uri.toString());
                Message mg = new Message();
                mg.what = 2;
                mg.setData(bundle);
                handler.sendMessage(mg);
            }
        }
    }
}
