/*
 * Turns UTF-8 XML sent to the device into SMS data using Android's SAX element listeners. parse
 * builds one insert operation against the SMS content provider for each SmsLocal record, while the
 * other three methods each read a single record into a ContentValues for a message to send, a
 * favourite or a clipboard entry. Each method builds its own element tree and registers listeners
 * that copy child text into a record object held in an instance field. It then runs Xml.parse and
 * reads the filled record. Body and clipboard text is unwrapped from '#' markers before it is
 * stored.
 */
package com.vivo.PCTools.sms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.vivo.PCTools.util.DeviceInfo;

public class SmsXmlParser {
	/**
	 * Element names of the layout SmsGlobal > SmsList > SmsLocal > field elements;
	 * parseSendMessage expects SmsLocal directly under SmsGlobal.
	 */
	private String globalTag = "SmsGlobal";
	private String listTag = "SmsList";
	private String localTag = "SmsLocal";
	private String timeTag = "SmsTime";
	private String addressTag = "SmsAddress";
	private String dateTag = "SmsDate";
	private String readTag = "SmsRead";
	private String statusTag = "SmsStatus";
	private String typeTag = "SmsType";
	private String bodyTag = "SmsBody";
	private String errorCodeTag = "ErrorCode";
	private String seenTag = "SmsSeen";
	/**
	 * Record filled by the listeners of parse; a new one is created at the start of each SmsLocal
	 * element and turned into an operation at its end.
	 */
	private SmsRecord smsRecord;
	/**
	 * Records filled by parseSendMessage, phraseInsertFavoriteMessage and parseClipSyncRecXml;
	 * each call replaces its own record before parsing, so these fields are overwritten by every
	 * call.
	 */
	private SmsRecord sendRecord;
	private SmsRecord favoriteRecord;
	private ClipRecord clipRecord;
	private ContentValues values;
	/**
	 * Insert operations collected by parse in the order their SmsLocal elements close; a new list
	 * is created on every call and handed to the caller.
	 */
	ArrayList<ContentProviderOperation> operations;

	/**
	 * Returns one insert per SmsLocal element under SmsGlobal > SmsList, so a document with three
	 * SmsLocal elements yields three operations and a document with none yields an empty list.
	 */
	public ArrayList<ContentProviderOperation> parse(InputStream myInputStream)
			throws IOException, SAXException {
		RootElement root = new RootElement("", globalTag);
		Element listElement = root.getChild(listTag);
		Element localElement = listElement.getChild(localTag);
		Element addressElement = localElement.getChild(addressTag);
		Element dateElement = localElement.getChild(dateTag);
		Element readElement = localElement.getChild(readTag);
		Element statusElement = localElement.getChild(statusTag);
		Element typeElement = localElement.getChild(typeTag);
		Element bodyElement = localElement.getChild(bodyTag);
		Element errorCodeElement = localElement.getChild(errorCodeTag);
		Element seenElement = localElement.getChild(seenTag);
		Element timeElement = localElement.getChild(timeTag);

		// The record and the operation list both start fresh on each call, so nothing from an
		// earlier document is carried into this one.
		smsRecord = new SmsRecord();
		operations = new ArrayList<ContentProviderOperation>();
		localElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
				// A fresh record per message stops optional fields such as errorCode, seen and
				// time from carrying over from the previous message when they are absent.
				smsRecord = new SmsRecord();
			}

		});
		localElement.setEndElementListener(new EndElementListener() {

			public void end() {
				// date, read, status and type must be present and numeric, since trim and valueOf
				// fail on null or non-digit text; only date is trimmed, so ' 1700 ' works for
				// SmsDate but ' 1 ' fails for SmsRead.
				values = new ContentValues();
				values.put("address", smsRecord.address);
				values.put("date", Long.valueOf(smsRecord.date.trim()));
				values.put("read", Integer.valueOf(smsRecord.read));
				values.put("status", Integer.valueOf(smsRecord.status));
				values.put("type", Integer.valueOf(smsRecord.type));
				values.put("body", smsRecord.body);
				if (smsRecord.errorCode != null) {
					values.put("error_code",
							Integer.valueOf(smsRecord.errorCode));
				}
				if (smsRecord.seen != null) {
					values.put("seen", Integer.valueOf(smsRecord.seen));
				}
				// time is written only when DeviceInfo.isBbk is set and the element carried
				// non-empty text.
				if (DeviceInfo.isBbk && smsRecord.time != null
						&& !TextUtils.isEmpty(smsRecord.time)) {
					values.put("time", Long.valueOf(smsRecord.time));
				}
				Uri smsUri = Uri
						.parse("content://sms");
				Uri uri = smsUri
						.buildUpon()
						.appendQueryParameter("batch_insert", "yes").build();
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri);
				builder.withValues(values);
				ContentProviderOperation operation = builder.build();
				operations.add(operation);
				values.clear();

			}

		});
		// Each end-text listener stores the element's raw text in the current record; conversion
		// to numbers waits until SmsLocal ends.
		addressElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				smsRecord.address = body;
			}
		});

		dateElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				smsRecord.date = body;
			}
		});

		readElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				smsRecord.read = body;
			}
		});

		statusElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				smsRecord.status = body;
			}
		});

		typeElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				smsRecord.type = body;
			}
		});

		bodyElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				// the body is wrapped in '#' markers
				int firstFlag = body.indexOf('#');
				// Keeps only the text between the first and last '#': '#hello#' gives 'hello' and
				// 'a#b#c' gives 'b'; with no '#', or just one (first equals last), the text is
				// kept whole.
				int lastFlag = body.lastIndexOf('#');
				String fixBody = new String("");
				if (firstFlag != -1 && lastFlag > firstFlag)
					fixBody = body.substring(firstFlag + 1, lastFlag);
				else
					fixBody = body;
				smsRecord.body = fixBody;
			}
		});

		errorCodeElement
				.setEndTextElementListener(new EndTextElementListener() {

					public void end(String body) {
						smsRecord.errorCode = body;
					}
				});

		seenElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				smsRecord.seen = body;
			}
		});
		
		timeElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				smsRecord.time = body;
			}
		});

		// All listeners above fire during this call, so operations is complete once it returns.
		Xml.parse(myInputStream, Xml.Encoding.UTF_8, root.getContentHandler());

		return operations;
	}

	/**
	 * Reads clip_type and clip_content, direct children of clip_global, into a ContentValues with
	 * those two keys; an absent element leaves its value null because the new ClipRecord starts
	 * with null fields.
	 */
	public ContentValues parseClipSyncRecXml(InputStream inputStream)
	        throws IOException, SAXException {
	    RootElement root = new RootElement("", "clip_global");
	    Element typeElement = root.getChild("clip_type");
	    Element contentElement = root.getChild("clip_content");
	    clipRecord = new ClipRecord();
	    // Both clipboard fields use the same '#' unwrapping as SMS bodies.
	    typeElement.setEndTextElementListener(new EndTextElementListener() {
	        @Override
	        public void end(String body) {
	            int firstFlag = body.indexOf('#');
	            int lastFlag = body.lastIndexOf('#');
	            String fixBody = new String("");
	            if (firstFlag != -1 && lastFlag > firstFlag)
	                fixBody = body.substring(firstFlag + 1, lastFlag);
	            else
	                fixBody = body;
	            clipRecord.type = fixBody;
	        }
	    });

	    contentElement.setEndTextElementListener(new EndTextElementListener() {
	        @Override
	        public void end(String body) {
	            int firstFlag = body.indexOf('#');
	            int lastFlag = body.lastIndexOf('#');
	            String fixBody = new String("");
	            if (firstFlag != -1 && lastFlag > firstFlag)
	                fixBody = body.substring(firstFlag + 1, lastFlag);
	            else
	                fixBody = body;
	            clipRecord.content = fixBody;
	        }
	    });

	    Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
	    ContentValues ret = new ContentValues();
	    ret.put("clip_type", clipRecord.type);
	    ret.put("clip_content", clipRecord.content);
	    return ret;
	}

	/**
	 * Reads the address and body of one message to send, found at SmsGlobal > SmsLocal without an
	 * SmsList level, and marks it read by putting read = 1.
	 */
	public ContentValues parseSendMessage(InputStream myInputStream)
			throws IOException, SAXException {
		RootElement root = new RootElement("", globalTag);
		Element localElement = root.getChild(localTag);
		Element addressElement = localElement.getChild(addressTag);
		Element bodyElement = localElement.getChild(bodyTag);
		sendRecord = new SmsRecord();
		// These start and end listeners do nothing; with several SmsLocal elements, each later one
		// overwrites the single record, so the last values present win.
		localElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
			}

		});
		localElement.setEndElementListener(new EndElementListener() {

			public void end() {
			}

		});
		addressElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				sendRecord.address = body;
			}
		});

		bodyElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				int firstFlag = body.indexOf('#');
				int lastFlag = body.lastIndexOf('#');
				String fixBody = new String("");
				if (firstFlag != -1 && lastFlag > firstFlag)
					fixBody = body.substring(firstFlag + 1, lastFlag);
				else
					fixBody = body;
				sendRecord.body = fixBody;
			}
		});
		Xml.parse(myInputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		ContentValues ret = new ContentValues();
		ret.put("address", sendRecord.address);
		ret.put("body", sendRecord.body);
		ret.put("read", 1);
		return ret;
	}

	/**
	 * Reads one favourite message under SmsGlobal > SmsList > SmsLocal and maps it to the columns
	 * number, date, save_date, type and content.
	 */
	public ContentValues phraseInsertFavoriteMessage(InputStream inputStream)
			throws IOException, SAXException {
		RootElement root = new RootElement("", globalTag);
		Element listElement = root.getChild(listTag);
		Element localElement = listElement.getChild(localTag);
		Element addressElement = localElement.getChild("SmsAddress");
		Element dateElement = localElement.getChild("SmsDate");
		Element typeElement = localElement.getChild("SmsType");
		Element bodyElement = localElement.getChild(bodyTag);
		favoriteRecord = new SmsRecord();
		// These root listeners do nothing; the record is filled only by the field listeners below.
		root.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
			}
		});
		root.setEndElementListener(new EndElementListener() {

			public void end() {
			}
		});

		addressElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				favoriteRecord.address = body;
			}
		});

		dateElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				favoriteRecord.date = body;
			}
		});

		typeElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				favoriteRecord.type = body;
			}
		});

		bodyElement.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				int firstFlag = body.indexOf('#');
				int lastFlag = body.lastIndexOf('#');
				String fixBody = new String("");
				if (firstFlag != -1 && lastFlag > firstFlag)
					fixBody = body.substring(firstFlag + 1, lastFlag);
				else
					fixBody = body;
				favoriteRecord.body = fixBody;
			}
		});

		Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		ContentValues ret = new ContentValues();
		ret.put("number", favoriteRecord.address);
		// The single SmsDate value fills both date and save_date; unlike parse, the date is not
		// trimmed here, and date and type must be numeric for valueOf.
		ret.put("date", Long.valueOf(favoriteRecord.date));
		ret.put("save_date", Long.valueOf(favoriteRecord.date));
		ret.put("type", Integer.valueOf(favoriteRecord.type));
		ret.put("content", favoriteRecord.body);
		return ret;
	}

	/**
	 * Holds field text as received (body after '#' unwrapping); numeric conversion happens only in
	 * the parsing methods.
	 */
	private class SmsRecord {
		public String address;
		public String date;
		public String read;
		public String status;
		public String type;
		public String body;
		public String errorCode;
		public String seen;
		public String time=null;

		@Override
		public String toString() {
			return "sAddress=" + address + "sDate=" + date + "sRead=" + read
					+ "sStatus" + status + "sType" + type + "sBody" + body
					+ "serrorCode" + errorCode + "sSeen" + seen;
		}
	}

	/**
	 * Clipboard fields filled by parseClipSyncRecXml.
	 */
	private class ClipRecord {
	    String type;
	    String content;
	}
}
