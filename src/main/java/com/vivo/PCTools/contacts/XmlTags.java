/*
 * Holds the element and attribute names used in the contacts, group and call-log XML, and has no
 * behaviour of its own. The bare names come first, grouped by section. Each TAG_* or ATTR_*
 * constant is an alias of a bare name wherever one exists, so changing a bare name changes the
 * reading side and the writing side together. The writer's root element and the account,
 * raw-contact, group and call data-id attributes have literal strings of their own.
 */
package com.vivo.PCTools.contacts;

/**
 * Names of the contacts and call-log XML exchanged with the PC. ContactsXmlWriter writes with the
 * TAG_* and ATTR_* names and ContactsXmlParseHandler reads with the bare names; a pair that stands
 * for the same item gives the same string, so the PC can send back what it received. Where the
 * older format (ContactsConstantsUtil) had a name for the item, that name is kept.
 */
public final class XmlTags {

	// Contacts
	public static final String CONTACTS = "contacts";
	public static final String CONTACT = "contact";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String NAME = "name";
	public static final String STARRED = "starred";
	public static final String SEND_TO_VOICEMAIL = "send_voicemail";
	public static final String PHONE_OR_SIM = "indicate_phone_or_sim_contact";
	public static final String PHOTO_ID = "photo_id";
	/**
	 * PHOTO_INDEX and PHOTO_SIZE carry the photo's offset ("avataroffset") and length
	 * ("avatarlen"); the writer uses them as ATTR_PHOTO_OFFSET and ATTR_PHOTO_SIZE.
	 */
	public static final String PHOTO_INDEX = "avataroffset";
	public static final String PHOTO_SIZE = "avatarlen";
	public static final String CUSTOM_RINGTONE = "ringtone";
	public static final String SORT_KEY = "sortkey";
	public static final String SORT_KEY_ALT = "sortkey_alt";
	public static final String TYPE = "type";
	public static final String LABEL = "label";
	public static final String DATA = "data";
	/**
	 * ADDED and DELETED are short flag names ("add", "del"). EVENT_DELETED reuses DELETED, so an
	 * event's delete flag has the same name as any other delete flag.
	 */
	public static final String ADDED = "add";
	public static final String DELETED = "del";

	/**
	 * PHONES, ORGANIZATIONS, NICKNAMES, WEBSITES and EVENTS have no TAG_* alias in this class,
	 * unlike EMAILS, IMS, ADDRESSES and NOTES.
	 */
	public static final String PHONES = "phones";
	public static final String PHONE = "phone";
	public static final String NUMBER = "number";
	public static final String EMAILS = "emails";
	public static final String EMAIL = "email";
	public static final String IMS = "ims";
	public static final String IM = "im";
	public static final String ADDRESSES = "addrs";
	public static final String ADDRESS = "addr";
	/**
	 * Several constant names differ from their wire strings: REGION is "state", POSTCODE is
	 * "zipcode", JOB_TITLE is "position" and NOTE_TEXT is "content". Use the constants rather than
	 * guessing a string from a name.
	 */
	public static final String REGION = "state";
	public static final String CITY = "city";
	public static final String STREET = "street";
	public static final String POSTCODE = "zipcode";
	public static final String ORGANIZATIONS = "orgs";
	public static final String ORGANIZATION = "org";
	public static final String COMPANY = "company";
	public static final String JOB_TITLE = "position";
	public static final String NOTES = "notes";
	public static final String NOTE = "note";
	public static final String NOTE_TEXT = "content";
	public static final String NICKNAMES = "nicks";
	public static final String NICKNAME = "nick";
	public static final String WEBSITES = "sites";
	public static final String WEBSITE = "site";
	public static final String URL = "url";
	public static final String EVENTS = "events";
	public static final String EVENT = "event";
	/**
	 * EVENT_DATE and CALL_DATE are both "date" but are kept as separate constants, so either can
	 * change without the other.
	 */
	public static final String EVENT_DATE = "date";
	public static final String EVENT_DELETED = DELETED;

	// Groups
	public static final String GROUPS = "groups";
	public static final String GROUP = "group";
	public static final String MEMBERS = "members";
	/**
	 * REMOVED_MEMBERS ("member_del") has no TAG_* or ATTR_* alias in this class.
	 */
	public static final String REMOVED_MEMBERS = "member_del";

	// Call log
	public static final String CALL_LOGS = "calllogs";
	public static final String CALL = "call";
	/**
	 * The call-log names alias contact names: CALL_NUMBER is NUMBER, CALL_TYPE is TYPE and
	 * CALL_NAME is NAME. Renaming any of those also renames the matching call attribute.
	 */
	public static final String CALL_NUMBER = NUMBER;
	public static final String CALL_DATE = "date";
	public static final String CALL_DURATION = "duration";
	public static final String CALL_TYPE = TYPE;
	public static final String CALL_NAME = NAME;

	// The writer's names
	public static final String TAG_CONTACTS_ROOT = "data";
	public static final String TAG_CONTACTS = CONTACTS;
	public static final String TAG_CONTACT = CONTACT;
	public static final String TAG_PHONE = PHONE;
	public static final String TAG_EMAILS = EMAILS;
	public static final String TAG_EMAIL = EMAIL;
	public static final String TAG_IMS = IMS;
	public static final String TAG_IM = IM;
	public static final String TAG_ADDRESSES = ADDRESSES;
	public static final String TAG_ADDRESS = ADDRESS;
	public static final String TAG_ORGANIZATION = ORGANIZATION;
	public static final String TAG_NOTES = NOTES;
	public static final String TAG_NOTE = NOTE;
	public static final String TAG_NICKNAME = NICKNAME;
	public static final String TAG_WEBSITE = WEBSITE;
	public static final String TAG_EVENT = EVENT;
	public static final String TAG_GROUPS = GROUPS;
	public static final String TAG_GROUP = GROUP;
	public static final String TAG_CALL_LOGS = CALL_LOGS;
	public static final String TAG_CALL_LOG = CALL;

	public static final String ATTR_ID = ID;
	public static final String ATTR_VERSION = VERSION;
	public static final String ATTR_DISPLAY_NAME = NAME;
	public static final String ATTR_STARRED = STARRED;
	public static final String ATTR_SEND_TO_VOICEMAIL = SEND_TO_VOICEMAIL;
	public static final String ATTR_SIM_TYPE = PHONE_OR_SIM;
	public static final String ATTR_PHOTO_ID = PHOTO_ID;
	public static final String ATTR_PHOTO_OFFSET = PHOTO_INDEX;
	public static final String ATTR_PHOTO_SIZE = PHOTO_SIZE;
	public static final String ATTR_RINGTONE = CUSTOM_RINGTONE;
	public static final String ATTR_SORT_KEY = SORT_KEY;
	public static final String ATTR_SORT_KEY_ALT = SORT_KEY_ALT;
	/**
	 * These four have no bare counterpart above and use their own literals.
	 * ATTR_CALL_RAW_CONTACT_ID below reuses ATTR_RAW_CONTACT_ID, so calls and contacts share that
	 * attribute name.
	 */
	public static final String ATTR_ACCOUNT_NAME = "account_name";
	public static final String ATTR_ACCOUNT_TYPE = "account_type";
	public static final String ATTR_NAME_RAW_CONTACT_ID = "name_raw_contact_id";
	public static final String ATTR_RAW_CONTACT_ID = "raw_contact_id";
	public static final String ATTR_TYPE = TYPE;
	public static final String ATTR_LABEL = LABEL;
	public static final String ATTR_NUMBER = NUMBER;
	public static final String ATTR_DATA = DATA;
	public static final String ATTR_REGION = REGION;
	public static final String ATTR_CITY = CITY;
	public static final String ATTR_STREET = STREET;
	public static final String ATTR_POSTCODE = POSTCODE;
	public static final String ATTR_COMPANY = COMPANY;
	public static final String ATTR_JOB_TITLE = JOB_TITLE;
	public static final String ATTR_NOTE = NOTE_TEXT;
	public static final String ATTR_URL = URL;
	public static final String ATTR_EVENT_DATE = EVENT_DATE;
	/**
	 * Group id is its own literal ("group_id"), distinct from ID ("id"). The group's member list
	 * reuses MEMBERS.
	 */
	public static final String ATTR_GROUP_ID = "group_id";
	public static final String ATTR_GROUP_MEMBERS = MEMBERS;
	public static final String ATTR_CALL_NUMBER = CALL_NUMBER;
	public static final String ATTR_CALL_DATE = CALL_DATE;
	public static final String ATTR_CALL_DURATION = CALL_DURATION;
	public static final String ATTR_CALL_TYPE = CALL_TYPE;
	public static final String ATTR_CALL_NAME = CALL_NAME;
	public static final String ATTR_CALL_RAW_CONTACT_ID = ATTR_RAW_CONTACT_ID;
	public static final String ATTR_CALL_DATA_ID = "data_id";
}
