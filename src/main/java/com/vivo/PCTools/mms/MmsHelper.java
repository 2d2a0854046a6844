/*
 * Moves MMS messages between the platform message store and raw PDU bytes. One method loads a
 * stored message by URI and encodes it; the other decodes bytes and stores them as a new inbox or
 * sent message. Both use the platform PduPersister and report failure through the return value
 * rather than an exception.
 */
package com.vivo.PCTools.mms;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.util.PduCache;
import com.vivo.PCTools.sms.SmsUris;

public class MmsHelper {
	public static final Uri mmsUri = Uri.parse("content://mms");
	public static final Uri outboxUri = Uri.parse("content://mms/outbox");
	public static final Uri inboxUri = Uri.parse("content://mms/inbox");
	public static final Uri draftUri = Uri.parse("content://mms/draft");
	public static final Uri tempUri = Uri.parse("content://mms/temp");
	public static final Uri sentUri = Uri.parse("content://mms/sent");

	public static byte[] createSingleMMSPduFile(Context context, Uri msguri) {
		// Drops any cached copy of this message so the load below reads its current stored state.
		PduCache.getInstance().purge(msguri);
		PduPersister p = PduPersister.getPduPersister(context);
		GenericPdu pdu;
		try {
			pdu = p.load(msguri);
		} catch (com.google.android.mms.MmsException e) {
			e.printStackTrace();
			return null;
		}
		// Encodes the loaded message back into wire-format bytes for the caller.
		return (new PduComposer(context, pdu)).make();
	}

	public static int insertMMStoDB(Context context, byte[] data) {
		Log.v("mmsWorker", "insertMMStoDB");

		GenericPdu pdu = new PduParser(data, true).parse();
		if (pdu == null) {
			Log.e("mmsWorker", "Invalid PUSH data");
			return -1;
		}
		PduPersister p = PduPersister.getPduPersister(context);
		Uri msguri;
		Uri insertUri = MmsHelper.sentUri;
		try {
			// The message is first stored under the sent folder and then moved by its type. The -1
			// result covers both data that will not parse and a failed persist or move.
			msguri = p.persist(pdu, insertUri, true, false, null);
			// 132 is a retrieved (received) message
			if (pdu.getMessageType() == 132)
				p.move(msguri, SmsUris.mmsInboxUri);
			else {
				p.move(msguri, SmsUris.mmsSentUri);
			}
		} catch (com.google.android.mms.MmsException e) {
			Log.e("mmsWorker", "Failed to insert MMS to DB");
			return -1;
		}
		return 1;
	}
}
