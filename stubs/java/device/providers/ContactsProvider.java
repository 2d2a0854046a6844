/*
 * Stand-in for the phone's contacts and call-log providers (com.android.contacts, the legacy
 * "contacts" people and call_log), which the Robolectric host lacks. Not their code: raw contacts,
 * data rows, groups and calls in SQLite, one contact per raw contact (contact id = raw id = lookup
 * key), the phone lookup by number, and each call linked to the phone row with its number. The
 * tests and the start register it for the three authorities.
 */
package device.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private static final String PHOTO = "'vnd.android.cursor.item/photo'";
    private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " starred INTEGER DEFAULT 0, send_to_voicemail INTEGER DEFAULT 0, custom_ringtone TEXT,"
                + " account_name TEXT, account_type TEXT, aggregation_mode INTEGER, version INTEGER DEFAULT 1,"
                + " deleted INTEGER DEFAULT 0, indicate_phone_or_sim_contact INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data_version INTEGER DEFAULT 0, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0"
                + data + ", data15 BLOB)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " deleted INTEGER DEFAULT 0, group_visible INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, name TEXT, raw_contact_id INTEGER, data_id INTEGER)");
        db.execSQL("CREATE VIEW view_raw AS SELECT r.*, r._id AS name_raw_contact_id, r._id AS lookup,"
                + " n.data1 AS display_name, n.data1 AS sort_key, n.data1 AS sort_key_alt, p._id AS photo_id"
                + " FROM raw_contacts r LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = " + NAME
                + " LEFT JOIN data p ON p.raw_contact_id = r._id AND p.mimetype = " + PHOTO);
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id,"
                + " d.raw_contact_id AS lookup FROM data d");
        return true;
    }

    public SQLiteDatabase db() {
        return db;
    }

    /** {table to read, table to write, selection of the row the Uri names}. */
    private static String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "calls" : path.get(0);
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        String id = path.size() > 1 && !"data".equals(last) ? last : null;
        if (path.size() > 2 && "data".equals(last)) {
            return new String[] {"view_data data", "data", "raw_contact_id=" + path.get(1)};
        }
        switch (first) {
            case "contacts":
            case "raw_contacts":
            case "people":
                return new String[] {"view_raw", "raw_contacts", id == null ? null : "_id=" + id};
            case "data":
                return new String[] {"view_data data", "data", id == null ? null : "_id=" + id};
            case "groups":
                return new String[] {"groups", "groups", id == null ? null : "_id=" + id};
            default:
                return new String[] {"calls", "calls", "calls".equals(last) || path.isEmpty() ? null : "_id=" + last};
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] t = target(uri);
        // Numbers match only after hyphens and spaces are stripped from the stored number, so a
        // stored number written with brackets or dots is not found, whereas the phone's phone
        // lookup compares numbers loosely.
        if (uri.getPathSegments().size() == 2 && "phone_lookup".equals(uri.getPathSegments().get(0))) {
            // the contacts with that phone number, written with or without separators
            return db.query("view_raw", projection, "_id IN (SELECT raw_contact_id FROM data WHERE mimetype = " + PHONE
                    + " AND REPLACE(REPLACE(data1, '-', ''), ' ', '') = ?)", new String[] {
                    PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment())}, null, null, sortOrder);
        }
        if (projection != null && projection.length == 1 && "_count".equals(projection[0])) {
            projection = new String[] {"count(*) AS _count"};
        }
        return db.query(t[0], projection, DatabaseUtils.concatenateWhere(t[2], selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        long id = db.insertOrThrow(t[1], "_id", values);
        if ("raw_contacts".equals(t[1])) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
        }
        if ("calls".equals(t[1])) {
            // a call is linked to the phone row (and its contact) that has its number
            String phone = "FROM data WHERE mimetype = " + PHONE + " AND REPLACE(REPLACE(data1, '-', ''), ' ', '')"
                    + " = REPLACE(REPLACE(calls.number, '-', ''), ' ', '')";
            db.execSQL("UPDATE calls SET raw_contact_id = (SELECT raw_contact_id " + phone + "),"
                    + " data_id = (SELECT _id " + phone + ") WHERE _id = " + id);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] t = target(uri);
        return db.update(t[1], values, DatabaseUtils.concatenateWhere(t[2], selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] t = target(uri);
        String where = DatabaseUtils.concatenateWhere(t[2], selection);
        // Deleting a raw contact here removes its row and its data rows at once, whereas the real
        // contacts provider only sets the deleted flag for a caller that is not a sync adapter.
        if ("raw_contacts".equals(t[1])) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                    + (where == null ? "" : " WHERE " + where) + ")", args);
        }
        return db.delete(t[1], where, args);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the real contacts provider gives a MIME type for each kind of
        // URI it serves, such as the contact directory type.
        return null;
    }
}
