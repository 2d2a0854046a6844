/*
 * Exposes SMS, MMS and conversation-thread helpers under MmsContract.Sms, Threads and Mms. Each
 * member forwards directly to the matching android.provider.Telephony constant or method. The only
 * change is argument order in one addMessageToUri overload.
 */
package com.vivo.PCTools.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.mediatek.telephony.MtkTelephony;

import java.util.Set;

/**
 * The SMS/MMS provider's contract under the names the code uses: the platform's
 * android.provider.Telephony, plus MediaTek's SIMInfo (inherited from MtkTelephony).
 */
public final class MmsContract extends MtkTelephony {

    public static final class Sms {
        /**
         * The URIs are the platform's own constants, so queries through them reach the standard
         * telephony provider.
         */
        public static final Uri CONTENT_URI = Telephony.Sms.CONTENT_URI;

        public static boolean moveMessageToFolder(Context context, Uri uri, int folder, int error) {
            return Telephony.Sms.moveMessageToFolder(context, uri, folder, error);
        }

        /**
         * Forwards all nine arguments to the platform in the same order.
         */
        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body,
                String subject, Long date, boolean read, boolean deliveryReport, long threadId) {
            return Telephony.Sms.addMessageToUri(resolver, uri, address, body, subject, date, read,
                    deliveryReport, threadId);
        }

        /** The subscription id comes last here, first on the platform's method. */
        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body,
                String subject, Long date, boolean read, boolean deliveryReport, long threadId, int subId) {
            return Telephony.Sms.addMessageToUri(subId, resolver, uri, address, body, subject, date, read,
                    deliveryReport, threadId);
        }
    }

    public static final class Threads {
        public static long getOrCreateThreadId(Context context, Set<String> recipients) {
            // Returns the id of the conversation for exactly this set of recipients, creating one
            // if none exists yet.
            return Telephony.Threads.getOrCreateThreadId(context, recipients);
        }
    }

    public static final class Mms {
        public static final Uri CONTENT_URI = Telephony.Mms.CONTENT_URI;

        public static final class INBOX {
            /**
             * INBOX and SENT use upper-case names but point at Telephony.Mms.Inbox and
             * Telephony.Mms.Sent.
             */
            public static final Uri CONTENT_URI = Telephony.Mms.Inbox.CONTENT_URI;
        }

        public static final class SENT {
            public static final Uri CONTENT_URI = Telephony.Mms.Sent.CONTENT_URI;
        }
    }
}
