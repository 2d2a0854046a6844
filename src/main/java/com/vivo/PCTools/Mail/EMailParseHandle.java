/*
 * Parses an XML export of email data into five lists of ContentValues, one each for accounts, host
 * auth entries, mailboxes, messages and message bodies. readXML walks the document with a pull
 * parser. Each recognised start tag fills a fresh ContentValues from that element's attributes,
 * held in the shared values field, and the matching end tag appends it to its list and clears the
 * field. The getters only expose what the most recent readXML call built, so call them after
 * readXML; before any call they return null.
 */
package com.vivo.PCTools.Mail;

import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EMailParseHandle{
    private static final String TAG = "EMailParseHandle";
	/**
	 * Each list stays null until readXML reaches START_DOCUMENT and then becomes a new empty list;
	 * a second readXML call replaces the lists rather than appending to them.
	 */
	private List<ContentValues> accountList = null;
	private List<ContentValues> hostauthList = null;
	private List<ContentValues> mailboxList = null;
    private List<ContentValues> messageList = null;
	private List<ContentValues> bodyList = null;
	/**
	 * The record being built, shared between the START_TAG and END_TAG branches; it is non-null
	 * only between a recognised start tag and its end tag.
	 */
	private ContentValues values = null;
    public EMailParseHandle()
	{
        Log.i(TAG, "new EMailParseHandle");
	}

	/**
	 * Returns true when END_DOCUMENT is reached and false on XmlPullParserException or
	 * IOException. In every case the finally block closes inStream, so the caller cannot reuse it.
	 */
	public boolean readXML(InputStream inStream, String encoding) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inStream, encoding);
			// The first event is START_DOCUMENT, so the lists are created before any tag is
			// handled.
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events; the constant-first equals calls then simply
				// match nothing.
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					accountList = new ArrayList<ContentValues>();
					hostauthList = new ArrayList<ContentValues>();
					mailboxList = new ArrayList<ContentValues>();
                    messageList = new ArrayList<ContentValues>();
					bodyList = new ArrayList<ContentValues>();
					break;
				case XmlPullParser.START_TAG:
					// Tag names match exactly and case-sensitively, and attributes are read with a
					// null namespace; elements with any other name are skipped.
					if ("account".equals(tag)) {
						values = new ContentValues();
						// Numeric attributes go through Long.valueOf or Integer.valueOf, so a
						// missing or non-numeric one throws NumberFormatException. Neither catch
						// clause handles it, so it leaves readXML after the stream is closed, and
						// the lists keep only the records already completed. Missing string
						// attributes are stored as null.
						values.put("_id", Long.valueOf(parser
								.getAttributeValue(null, "_id")));
						values.put("displayName",
								parser.getAttributeValue(null, "displayName"));
						values.put("emailAddress",
								parser.getAttributeValue(null, "emailAddress"));
						values.put("syncLookback",
								Integer.valueOf(parser.getAttributeValue(null,
										"syncLookback")));
						values.put("syncInterval",
								Integer.valueOf(parser.getAttributeValue(null,
										"syncInterval")));
						values.put("hostAuthKeyRecv",
								Integer.valueOf(parser.getAttributeValue(null,
										"hostAuthKeyRecv")));
						values.put("hostAuthKeySend",
								Integer.valueOf(parser.getAttributeValue(null,
										"hostAuthKeySend")));
						values.put("flags",
								Integer.valueOf(parser.getAttributeValue(null,
										"flags")));
						values.put("isDefault",
								Integer.valueOf(parser.getAttributeValue(null,
										"isDefault")));
						values.put("compatibilityUuid",
								parser.getAttributeValue(null,
										"compatibilityUuid"));
						values.put("senderName",
								parser.getAttributeValue(null, "senderName"));
						values.put("ringtoneUri",
								parser.getAttributeValue(null, "ringtoneUri"));
						values.put("newMessageCount",
								Integer.valueOf(parser.getAttributeValue(null,
										"newMessageCount")));
						values.put("securityFlags",
								Integer.valueOf(parser.getAttributeValue(null,
										"securityFlags")));
						values.put("signature",
								parser.getAttributeValue(null, "signature"));
						// ContentValues keeps one entry per key, so this second displayName put
						// overwrites the first with the same attribute value.
						values.put("displayName",
								parser.getAttributeValue(null, "displayName"));
						values.put("policyKey",
								Integer.valueOf(parser.getAttributeValue(null,
										"policyKey")));
						values.put("notifiedMessageCount",
								Integer.valueOf(parser.getAttributeValue(null,
										"notifiedMessageCount")));
						values.put("notifiedMessageId",
								Integer.valueOf(parser.getAttributeValue(null,
										"notifiedMessageId")));
					} else if ("hostauth".equals(tag)) {
						values = new ContentValues();
						// accountKey is stored as a Long in host auth records but as an Integer in
						// mailbox and message records.
						values.put("_id", Long.valueOf(parser.getAttributeValue(null, "_id")));
                        values.put("protocol", parser.getAttributeValue(null, "protocol"));
                        values.put("address", parser.getAttributeValue(null, "address"));
						values.put("port", Integer.valueOf(parser.getAttributeValue(null, "port")));
						values.put("flags", Integer.valueOf(parser.getAttributeValue(null, "flags")));
                        values.put("login", parser.getAttributeValue(null, "login"));
                        values.put("password", parser.getAttributeValue(null, "password"));
                        values.put("domain", parser.getAttributeValue(null, "domain"));
                        values.put("certAlias", parser.getAttributeValue(null, "certAlias"));
                        values.put("accountKey", Long.valueOf(parser.getAttributeValue(null, "accountKey")));
					} else if ("mailbox".equals(tag)) {
						values = new ContentValues();
						values.put("_id", Long.valueOf(parser.getAttributeValue(null, "_id")));
                        values.put("displayName", parser.getAttributeValue(null, "displayName"));
                        values.put("accountKey", Integer.valueOf(parser.getAttributeValue(null, "accountKey")));
                        values.put("type", Integer.valueOf(parser.getAttributeValue(null, "type")));
						values.put("delimiter", Integer.valueOf(parser.getAttributeValue(null, "delimiter")));
						values.put("syncLookback", Integer.valueOf(parser.getAttributeValue(null, "syncLookback")));
						values.put("syncInterval", Integer.valueOf(parser.getAttributeValue(null, "syncInterval")));
						values.put("syncTime", Long.valueOf(parser.getAttributeValue(null, "syncTime")));
						values.put("unreadCount", Integer.valueOf(parser.getAttributeValue(null, "unreadCount")));
						values.put("flagVisible", Integer.valueOf(parser.getAttributeValue(null, "flagVisible")));
						values.put("flags", Integer.valueOf(parser.getAttributeValue(null, "flags")));
						// flagVisible is put twice from the same attribute; the later put
						// overwrites the earlier one with an equal value.
						values.put("flagVisible", Integer.valueOf(parser.getAttributeValue(null, "flagVisible")));
						values.put("visibleLimit", Integer.valueOf(parser.getAttributeValue(null, "visibleLimit")));
                        values.put("messageCount", Integer.valueOf(parser.getAttributeValue(null, "messageCount")));
						values.put("lastSeenMessageKey", Integer.valueOf(parser.getAttributeValue(null, "lastSeenMessageKey")));
						// lastTouchedTime is parsed as a Long, like syncTime above, so both
						// accept millisecond timestamps outside int range.
						values.put("lastTouchedTime", Long.valueOf(parser.getAttributeValue(null, "lastTouchedTime")));
					} else if ("message".equals(tag)) {
                        values = new ContentValues();
                        values.put("_id", Long.valueOf(parser.getAttributeValue(null, "_id")));
                        values.put("syncServerId", Long.valueOf(parser.getAttributeValue(null, "syncServerId")));
                        values.put("syncServerTimeStamp", Long.valueOf(parser.getAttributeValue(null, "syncServerTimeStamp")));
                        values.put("displayName", parser.getAttributeValue(null, "displayName"));
                        values.put("timeStamp", Long.valueOf(parser.getAttributeValue(null, "timeStamp")));
                        values.put("subject", parser.getAttributeValue(null, "subject"));
                        values.put("flagRead", Integer.valueOf(parser.getAttributeValue(null, "flagRead")));
                        values.put("flagLoaded", Integer.valueOf(parser.getAttributeValue(null, "flagLoaded")));
                        values.put("flagFavorite", Integer.valueOf(parser.getAttributeValue(null, "flagFavorite")));
                        values.put("flagAttachment", Integer.valueOf(parser.getAttributeValue(null, "flagAttachment")));
                        values.put("messageId", parser.getAttributeValue(null, "messageId"));
                        values.put("mailboxKey", Integer.valueOf(parser.getAttributeValue(null, "mailboxKey")));
                        values.put("accountKey", Integer.valueOf(parser.getAttributeValue(null, "accountKey")));
                        values.put("fromList", URLDecoder.decode(parser.getAttributeValue(null, "fromList"), "UTF-8"));
                        values.put("toList", URLDecoder.decode(parser.getAttributeValue(null, "toList"), "UTF-8"));
                        values.put("replyToList", URLDecoder.decode(parser.getAttributeValue(null,"replyToList"), "UTF-8"));
                        values.put("size", Long.valueOf(parser.getAttributeValue(null, "size")));
					} else if ("mailbody".equals(tag)) {
						values = new ContentValues();
                        values.put("_id", Long.valueOf(parser.getAttributeValue(null, "_id")));
                        values.put("messageKey", Integer.valueOf(parser.getAttributeValue(null, "messageKey")));
                        // Only htmlContent and htmlReply are URL-decoded. textContent, textReply
                        // and introText are stored exactly as they appear in the attribute, and
                        // sourceMessageKey is kept as a string rather than parsed as a number.
                        values.put("htmlContent", URLDecoder.decode(parser.getAttributeValue(null, "htmlContent"), "UTF-8"));
                        values.put("textContent", parser.getAttributeValue(null, "textContent"));
                        values.put("htmlReply", URLDecoder.decode(parser.getAttributeValue(null, "htmlReply"), "UTF-8"));
					    values.put("textReply", parser.getAttributeValue(null, "textReply"));
					    values.put("sourceMessageKey", parser.getAttributeValue(null, "sourceMessageKey"));
					    values.put("introText", parser.getAttributeValue(null, "introText"));
					}
					break;
				// An end tag commits a record only when values is non-null, so an end tag with no
				// recognised start adds nothing. Because values is a single slot, a recognised
				// element nested inside another replaces the outer record. The inner end tag
				// commits the inner record, and the outer end tag then finds values null and drops
				// the outer record.
				case XmlPullParser.END_TAG:
					if ("account".equals(tag) && values != null) {
						accountList.add(values);
						values = null;
					} else if("hostauth".equals(tag) && values != null) {
						hostauthList.add(values);
						values = null;
                    } else if ("mailbox".equals(tag) && values != null) {
                        mailboxList.add(values);
                        values = null;
                    } else if ("message".equals(tag) && values != null) {
                        messageList.add(values);
                        values = null;
                    } else if ("mailbody".equals(tag) && values != null) {
                        bodyList.add(values);
                        values = null;
					}
					break;
				}
				// next() also yields text, comments and other events, which fall through the
				// switch unchanged.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error is reported only as a stack trace; the caller learns of it solely
			// through the false return.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed after success as well as failure. A failure to close is only
			// logged and does not change the return value.
			try {
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "close inputStream Exception");
			}
		}
		return true;
	}

	/**
	 * Returns the list readXML built, with no copy made here, so changes made by the caller are
	 * visible through later getter calls.
	 */
	public List<ContentValues> getAccountList() {
		return accountList;
	}

	public List<ContentValues> getMailboxList() {
		return mailboxList;
	}

	public List<ContentValues> getMessageList() {
		return messageList;
	}

	public List<ContentValues> getBodyList() {
		return bodyList;
	}

	/**
	 * Host auth records keep port and flags as Integer and _id and accountKey as Long, matching
	 * the parsing above.
	 */
	public List<ContentValues> getHostauthList() {
		return hostauthList;
	}
}
