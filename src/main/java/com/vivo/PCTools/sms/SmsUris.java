/*
 * Holds the content URIs and column lists the SMS code queries, adjusted once at class
 * initialization. The static block runs after the field initializers. On API levels above 20 it
 * replaces iccUri with icc1Uri, and on dual-SIM devices it appends sim_id to smsProjection.
 * DeviceInfo.isDualSim and the API level are read only once, so later changes to them are not
 * reflected here.
 */
package com.vivo.PCTools.sms;

import android.net.Uri;
import android.os.Build;

import com.vivo.PCTools.util.DeviceInfo;

public class SmsUris {

    public static final Uri conversationsUri = Uri
            .parse("content://mms-sms/conversations");
    public static final Uri smsUri = Uri.parse("content://sms/");
    public static final Uri mmsUri = Uri.parse("content://mms");
    public static final Uri mmsOutboxUri = Uri.parse("content://mms/outbox");
    public static final Uri mmsInboxUri = Uri.parse("content://mms/inbox");
    public static final Uri mmsDraftUri = Uri.parse("content://mms/draft");
    public static final Uri mmsTempUri = Uri.parse("content://mms/temp");
    public static final Uri mmsSentUri = Uri.parse("content://mms/sent");

    public static final Uri canonicalAddressUri = Uri
            .parse("content://mms-sms/canonical-address");

    public static Uri canonicalAddressesUri = Uri
            .parse("content://mms-sms/canonical-addresses");

    public static final Uri securityUri = Uri
            .parse("content://sms/security");


    public static Uri iccUri = Uri.parse("content://sms/icc");


    public static final Uri icc1Uri = Uri.parse("content://sms/icc1");
    public static final Uri icc2Uri = Uri.parse("content://sms/icc2");

    public static final String[] smsColumns = new String[] {
        "service_center_address",
        "address",
        "message_class",
        "body",
        "date",
        "status",
        "index_on_icc",
        "is_status_report",
        "transport_type",
        "type",
        "locked",
        "error_code" };


    /**
     * Left non-final so the static block can extend it on dual-SIM devices.
     */
    public static String[] smsProjection = {
        "_id",
        "thread_id",
        "date",
        "msg_box",
        "read",
        "m_type",
        "seen"
    };

    /**
     * Returns a new array with append's elements after array's, leaving both inputs unchanged. For
     * example, _id and date plus sim_id gives _id, date, sim_id. A null argument throws
     * NullPointerException when its length is read.
     */
    public static String[] expandArray(String[] array, String[] append) {
        String[] expandArray = new String[array.length + append.length];
        System.arraycopy(array, 0, expandArray, 0, array.length);
        System.arraycopy(append, 0, expandArray, array.length, append.length);
        return expandArray;
    }

    static {
        if (Build.VERSION.SDK_INT > 20) {
            iccUri = icc1Uri;
        }
        if (DeviceInfo.isDualSim) {
            smsProjection = expandArray(smsProjection,new String[]{"sim_id"});
        }
    }

}
