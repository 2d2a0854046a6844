package com.vivo.PCTools.sms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class XmlParseHandler {

	/**
	 * Replaced with a new list at the start of every parse call and returned by it, so the caller
	 * receives the list the handler itself filled.
	 */
	ArrayList<ContentProviderOperation> mOperationList;
	/**
	 * Holder for the SmsLocal element currently being read in parse; the start listener replaces
	 * it for each element.
	 */
	private SmsSms mInsertSms;
	/**
	 * Holder shared by phraseInsertSimMessage and phraseInsertFavoriteMessage; each of them
	 * replaces it before registering listeners.
	 */
	private SmsSms mSimSms;
	private ContentValues mValues;
	/**
	 * Element names the listeners match against; a document whose tags differ from these produces
	 * no callbacks for those tags.
	 */
	private String SMSGlobal = "SmsGlobal";
	private String SMSList = "SmsList";
	private String SMSLocal = "SmsLocal";
	private String smsAddress = "SmsAddress";
	private String smsDate = "SmsDate";
	private String smsRead = "SmsRead";
	private String smsStatus = "SmsStatus";
	private String smsType = "SmsType";
	private String smsBody = "SmsBody";
	private String errorCode = "ErrorCode";
	private String smsSeen = "SmsSeen";

	/**
	 * Reads one SmsGlobal/SmsLocal message and returns its address and body, with read set to 1;
	 * no per-message reset is done, so later SmsLocal elements overwrite earlier values.
	 */
	public ContentValues parseSendMessage(InputStream inStream) throws Exception {
		// <SmsGlobal>
		RootElement rootElement = new RootElement("", SMSGlobal);
		// <SmsLocal>
		Element elementBookmark = rootElement.getChild(SMSLocal);
		Element elementAddress = elementBookmark.getChild(smsAddress);
		Element elementBody = elementBookmark.getChild(smsBody);

		// Must exist before Xml.parse runs, since the text listeners write into it directly.
		sendSms = new SmsSms();
		elementBookmark.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
			}
		});

		elementBookmark.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				
			}
		});

		elementAddress.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				sendSms.sAddress = body;
			}
		});

		elementBody.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// keep only the text between the first and last '#'
				String tempStr = "";
				int startBase = body.indexOf('#');
				int endBase = body.lastIndexOf('#');
				if((startBase != -1) && (endBase > startBase)) {
					tempStr = body.substring(startBase + 1, endBase);
				} else {
					tempStr = body;
				}
				sendSms.sBody = tempStr;
			}
		});

		Xml.parse(inStream, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		ContentValues values = new ContentValues();
		values.put("address", sendSms.sAddress);
		values.put("body", sendSms.sBody);
		values.put("read", 1);
		return values;
	}
	private SmsSms sendSms;

	/**
	 * Returns one insert operation per SmsList/SmsLocal element, in document order; an empty list
	 * means no SmsLocal element was found.
	 */
	public ArrayList<ContentProviderOperation> parse(InputStream inStream) throws Exception {

		// <SmsGlobal>
		RootElement rootElement = new RootElement("", SMSGlobal);
		// <SmsList>
		Element elementBookmarkList = rootElement.getChild(SMSList);
		// <SmsLocal>
		Element elementBookmark = elementBookmarkList.getChild(SMSLocal);
		Element elementAddress = elementBookmark.getChild(smsAddress);
		Element elementDate = elementBookmark.getChild(smsDate);
		Element elementRead = elementBookmark.getChild(smsRead);
		Element elementStatus = elementBookmark.getChild(smsStatus);
		Element elementType = elementBookmark.getChild(smsType);
		Element elementBody = elementBookmark.getChild(smsBody);
		Element elementErrorCode = elementBookmark.getChild(errorCode);
		Element elementSeen = elementBookmark.getChild(smsSeen);

		mInsertSms = new SmsSms();
		mOperationList = new ArrayList<ContentProviderOperation>();
		elementBookmark.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// A fresh holder per message stops optional fields such as error code or seen from
				// carrying over from the previous message.
				mInsertSms = new SmsSms();
			}
		});

		elementBookmark.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Long.valueOf and Integer.valueOf throw NumberFormatException when date, read,
				// status or type is missing or not numeric, which aborts the whole parse.
				mValues = new ContentValues();
				mValues.put("address", mInsertSms.sAddress);
				mValues.put("date", Long.valueOf(mInsertSms.sDate));
				mValues.put("read", Integer.valueOf(mInsertSms.sRead));
				mValues.put("status", Integer.valueOf(mInsertSms.sStatus));
				mValues.put("type", Integer.valueOf(mInsertSms.sType));
				mValues.put("body", mInsertSms.sBody);
				// Error code and seen are optional; they are added only when their elements
				// appeared in this message.
				if (mInsertSms.serrorCode != null) {
					mValues.put("error_code", Integer.valueOf(mInsertSms.serrorCode));
				}
				if (mInsertSms.sSeen != null) {
					mValues.put("seen", Integer.valueOf(mInsertSms.sSeen));
				}
				ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(Uri.parse("content://sms"));
				operation.withValues(mValues);
				mOperationList.add(operation.build());
				mValues.clear();
			}

		});

		elementAddress.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mInsertSms.sAddress = body;
			}

		});

		elementDate.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mInsertSms.sDate = (body);
			}

		});

		elementRead.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mInsertSms.sRead = (body);
			}

		});

		elementStatus.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mInsertSms.sStatus = (body);
			}

		});

		elementType.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mInsertSms.sType = (body);
			}
		});

		elementBody.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				String tempStr = "";
				int startBase = body.indexOf('#');
				int endBase = body.lastIndexOf('#');
				if((startBase != -1) && (endBase > startBase)) {
					tempStr = body.substring(startBase + 1, endBase);
				} else {
					tempStr = body;
				}
				mInsertSms.sBody = (tempStr);
			}

		});

		elementErrorCode.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mInsertSms.serrorCode = (body);

			}
		});

		elementSeen.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mInsertSms.sSeen = (body);

			}

		});
		Xml.parse(inStream, Xml.Encoding.UTF_8, rootElement.getContentHandler());
		return mOperationList;
	}

	/**
	 * Expects a bare SmsLocal root and returns one message with seen fixed at 1; the result is
	 * built after parsing from the fields the listeners filled.
	 */
	public ContentValues phraseInsertSimMessage(InputStream inStream) throws Exception {
		RootElement rootElement = new RootElement("", "SmsLocal");
		// SmsId is matched but has no listener, so its text is ignored.
		rootElement.getChild("SmsId");
		Element elementAddress = rootElement.getChild("SmsAddress");
		Element elementDate = rootElement.getChild("SmsDate");
		Element elementType = rootElement.getChild("SmsType");
		Element elementBody = rootElement.getChild(smsBody);

		mSimSms = new SmsSms();
		rootElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
			}
		});

		rootElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

				ContentValues values = new ContentValues();
				values.put("address", mSimSms.sAddress);
				values.put("date", Long.valueOf(mSimSms.sDate));
				values.put("type", Integer.valueOf(mSimSms.sType));
				values.put("body", mSimSms.sBody);
				values.put("seen", 1);

			}

		});

		elementAddress.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mSimSms.sAddress = body;
			}

		});

		elementDate.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mSimSms.sDate = (body);
			}

		});

		elementType.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mSimSms.sType = (body);
			}
		});

		elementBody.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				String tempStr = "";
				int startBase = body.indexOf('#');
				int endBase = body.lastIndexOf('#');
				if((startBase != -1) && (endBase > startBase)) {
					tempStr = body.substring(startBase + 1, endBase);
				} else {
					tempStr = body;
				}
				mSimSms.sBody = (tempStr);
			}

		});
		// Date and type must be present and numeric, otherwise the valueOf calls below throw
		// NumberFormatException.
		Xml.parse(inStream, Xml.Encoding.UTF_8, rootElement.getContentHandler());

		ContentValues values = new ContentValues();
		values.put("address", mSimSms.sAddress);
		values.put("date", Long.valueOf(mSimSms.sDate));
		values.put("type", Integer.valueOf(mSimSms.sType));
		values.put("body", mSimSms.sBody);
		values.put("seen", 1);
		return values;
	}

	/**
	 * Uses the same SmsGlobal/SmsList/SmsLocal layout as parse but keeps a single holder, so with
	 * several SmsLocal elements each field ends up holding the last value seen.
	 */
	public ContentValues phraseInsertFavoriteMessage(InputStream inStream) throws Exception {
		// <SmsGlobal>
		RootElement rootElement = new RootElement("", SMSGlobal);
		// <SmsList>
		Element elementBookmarkList = rootElement.getChild(SMSList);
		// <SmsLocal>
		Element elementBookmark = elementBookmarkList.getChild(SMSLocal);
		Element elementAddress = elementBookmark.getChild("SmsAddress");
		Element elementDate = elementBookmark.getChild("SmsDate");
		Element elementType = elementBookmark.getChild("SmsType");
		Element elementBody = elementBookmark.getChild(smsBody);

		mSimSms = new SmsSms();
		rootElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
			}
		});

		rootElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
			}
		});

		elementAddress.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mSimSms.sAddress = body;
			}

		});

		elementDate.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mSimSms.sDate = (body);
			}

		});

		elementType.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mSimSms.sType = (body);
			}
		});

		elementBody.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				String tempStr = "";
				int startBase = body.indexOf('#');
				int endBase = body.lastIndexOf('#');
				if((startBase != -1) && (endBase > startBase)) {
					tempStr = body.substring(startBase + 1, endBase);
				} else {
					tempStr = body;
				}
				mSimSms.sBody = (tempStr);
			}
		});
		Xml.parse(inStream, Xml.Encoding.UTF_8, rootElement.getContentHandler());

		// Uses different column names than the other methods: number and content instead of
		// address and body. save_date is filled from the same message date.
		ContentValues values = new ContentValues();
		values.put("number", mSimSms.sAddress);
		values.put("date", Long.valueOf(mSimSms.sDate));
		values.put("save_date", Long.valueOf(mSimSms.sDate));
		values.put("type", Integer.valueOf(mSimSms.sType));
		values.put("content", mSimSms.sBody);
		
		return values;
	}

	/**
	 * Plain string holder; all values stay as the raw element text until the builders convert the
	 * numeric ones.
	 */
	private class SmsSms {

		public String sAddress;
		public String sDate;
		public String sRead;
		public String sStatus;
		public String sType;
		public String sBody;
		public String serrorCode;
		public String sSeen;

		@Override
		public String toString() {
			// Debug text; no separators appear between pairs and most keys lack '='.
			return "sAddress=" + sAddress + "sDate=" + sDate + "sRead=" + sRead + "sStatus" + sStatus + "sType" + sType
					+ "sBody" + sBody + "serrorCode" + serrorCode + "sSeen" + sSeen;
		}
	}
}
