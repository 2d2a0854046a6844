/*
 * Collects string constants whose XML_ prefix marks them as XML names for contact data; most come
 * in pairs of a plural list name and the singular entry name, such as phones and phone.
 */
package com.vivo.PCTools.contacts;

/**
 * The fields are static but not final and have package access, so only classes in this package can
 * see them, and a reassignment there changes the value for every reader.
 */
public class ContactsConstantsUtil {
	
	// XML related
	static String XML_CONTACTS = "contacts";
	static String XML_ITEMS = "items";
	static String XML_ITEM_TYPE = "item_type";
	static String XML_CONTACT = "contact";
	static String XML_ID = "id";
	static String XML_STARRED = "starred";
	static String XML_OUTLOOKSYNC = "outlooksync";
	static String XML_VERSION = "version";
    static String XML_NAME = "name";
    static String XML_SORTKEY = "sortkey";
    static String XML_SENDVOICEMAIL = "send_voicemail";
    static String XML_INDICATE_PHONE_SIM = "indicate_phone_or_sim_contact";
    static String XML_RING_TONE = "ringtone";
    static String XML_PHOTO_ID = "photo_id";
    static String XML_AVATAROFFSET = "avataroffset";
	static String  XML_AVATARLEN = "avatarlen";
	static String XML_PHONES = "phones";
	static String XML_PHONE = "phone";
	static String  XML_TYPE = "type";
	static String XML_LABEL = "label";
	/**
	 * The field says NUM but the value is the full word number, so match documents against the
	 * value.
	 */
	static String XML_NUM = "number";
	static String  XML_EMAILS = "emails";
	static String  XML_EMAIL = "email";
	static String XML_ACCOUNT = "account";
	static String XML_IMS = "ims";
	static String XML_IM = "im";
	/**
	 * The value is shortened: the list is addrs and each entry is addr, though the field says
	 * ADDRESS.
	 */
	static String XML_ADDRESS = "addrs";
	static String XML_ADDR = "addr";
	static String XML_STREET = "street";
	static String XML_POBOX = "pobox";
	static String XML_BLOCK = "block";
	static String XML_CITY = "city";
	static String XML_STATE = "state";
	static String XML_ZIPCODE = "zipcode";
	static String XML_COUNTRY = "country";
	/**
	 * Also shortened: orgs and org.
	 */
	static String XML_ORGANIZATIONS = "orgs";
	static String XML_ORGANIZATION = "org";
	static String XML_COMPANY = "company";
	static String XML_POSITION = "position";
	static String XML_NOTES = "notes";
	static String XML_NOTE = "note";
	static String XML_CONTENT = "content";
	static String XML_NICKS = "nicks";
	static String XML_NICK = "nick";
	static String XML_SITES = "sites";
	static String XML_SITE = "site";
	static String  XML_URL = "url";
	/**
	 * These three verbs return below with a member_ prefix for group membership.
	 */
	static String XML_MODIFY = "modify";
	static String XML_DEL = "del";
	static String XML_ADD = "add";
	static String XML_GROUPS = "groups";
	static String XML_GROUP = "group";
	static String XML_MEMBER_ADD = "member_add";
	static String XML_MEMBER_DEL = "member_del";
	static String XML_MEMBERS = "members";
	static String XML_DATA = "data";
	/**
	 * contact_id is a separate name from the plain id above.
	 */
	static String XML_CONTACT_ID = "contact_id";

}
