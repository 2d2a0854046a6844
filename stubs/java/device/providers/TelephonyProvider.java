/*
 * Stand-in for the phone's SMS/MMS provider (authorities sms, mms, mms-sms, and the vendor's
 * favourites table sms/security), which the Robolectric host lacks. Not its code: one SQLite
 * database with the tables and columns the program uses. The favourites table answers only when
 * favourites is set, as on the vendor's phones. The tests and the start register it.
 */
package device.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelephonyProvider extends ContentProvider {
    private static final List<String> BOXES = Arrays.asList("all", "inbox", "sent", "drafts", "outbox");
    private SQLiteDatabase db;
    public boolean favourites;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, subject TEXT,"
                + " body TEXT, service_center TEXT, sub_id INTEGER DEFAULT -1,"
                + " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
                + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                + " read INTEGER DEFAULT 1, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
                + " msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER,"
                + " v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER,"
                + " st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER,"
                + " read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER,"
                + " address TEXT, type INTEGER, charset INTEGER)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0,"
                + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                + " ctt_t TEXT, _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE security (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
                + " save_date INTEGER, type INTEGER, content TEXT, sim_id INTEGER DEFAULT -1)");
        // a thread's count, date, read state and snippet follow its messages, as on a phone
        String thread = "UPDATE threads SET message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = threads._id)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = threads._id),"
                + " date = IFNULL((SELECT MAX(date) FROM sms WHERE thread_id = threads._id), date),"
                + " read = NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = threads._id AND read = 0),"
                + " snippet = (SELECT body FROM sms WHERE thread_id = threads._id ORDER BY date DESC LIMIT 1)"
                + " WHERE _id = ";
        for (String table : new String[] {"sms", "pdu"}) {
            db.execSQL("CREATE TRIGGER " + table + "_added AFTER INSERT ON " + table + " BEGIN " + thread + "new.thread_id; END");
            db.execSQL("CREATE TRIGGER " + table + "_changed AFTER UPDATE ON " + table + " BEGIN " + thread + "new.thread_id; END");
            db.execSQL("CREATE TRIGGER " + table + "_removed AFTER DELETE ON " + table + " BEGIN " + thread + "old.thread_id; END");
        }
        return true;
    }

    /** {table, where, value of the folder column or null} for the uri, or null when not served. */
    private String[] route(Uri uri) {
        List<String> p = uri.getPathSegments();
        String first = p.isEmpty() ? "" : p.get(0);
        String last = p.isEmpty() ? "" : p.get(p.size() - 1);
        boolean id = TextUtils.isDigitsOnly(last) && !last.isEmpty();
        switch (uri.getAuthority()) {
            case "sms":
                if (first.equals("security")) {
                    return favourites ? new String[] {"security", id ? "_id=" + last : null, null} : null;
                }
                if (id) {
                    return new String[] {"sms", "_id=" + last, null};
                }
                int type = first.equals("queued") ? 6 : BOXES.indexOf(first);
                return new String[] {"sms", type > 0 ? "type=" + type : null, type > 0 ? "" + type : null};
            case "mms":
                if (p.size() == 2 && (last.equals("part") || last.equals("addr"))) {
                    return new String[] {last, (last.equals("part") ? "mid=" : "msg_id=") + first, first};
                }
                if (first.equals("part")) {
                    return new String[] {"part", "_id=" + last, null};
                }
                if (id) {
                    return new String[] {"pdu", "_id=" + last, null};
                }
                int box = BOXES.indexOf(first);
                return new String[] {"pdu", box > 0 ? "msg_box=" + box : null, box > 0 ? "" + box : null};
            default:
                if (first.equals("conversations")) {
                    return new String[] {"threads", id ? "_id=" + last : null, null};
                }
                if (first.equals("canonical-address")) {
                    return new String[] {"canonical_addresses", "_id=" + last, null};
                }
                return null;
        }
    }

    private static String and(String a, String b) {
        return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
    }

    /** The thread whose only recipient is address, made when missing (threadID?recipient=). */
    private long threadFor(String address) {
        long addrId;
        try (Cursor c = db.rawQuery("SELECT _id FROM canonical_addresses WHERE address=?", new String[] {address})) {
            if (c.moveToFirst()) {
                addrId = c.getLong(0);
            } else {
                ContentValues v = new ContentValues();
                v.put("address", address);
                addrId = db.insert("canonical_addresses", null, v);
            }
        }
        try (Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids=?", new String[] {"" + addrId})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", "" + addrId);
        v.put("date", System.currentTimeMillis());
        return db.insert("threads", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getAuthority().equals("mms-sms") && uri.getLastPathSegment().equals("threadID")) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            // Only the first recipient parameter is used, so a request for several recipients gets
            // a one-recipient thread, whereas the phone finds or makes one thread for all the
            // recipients together.
            c.addRow(new Object[] {threadFor(uri.getQueryParameters("recipient").get(0))});
            return c;
        }
        String[] r = route(uri);
        if (r != null && r[0].equals("canonical_addresses")) {
            projection = new String[] {"address"};
        }
        return r == null ? null : db.query(r[0], projection, and(r[1], selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] r = route(uri);
        if (r == null) {
            return null;
        }
        ContentValues v = new ContentValues(values);
        if (r[2] != null) {
            v.put(r[0].equals("sms") ? "type" : r[0].equals("pdu") ? "msg_box" : r[0].equals("part") ? "mid" : "msg_id", r[2]);
        }
        if (r[0].equals("sms") && !v.containsKey("thread_id") && v.getAsString("address") != null) {
            v.put("thread_id", threadFor(v.getAsString("address")));
        }
        // Keys that are not yet columns are added as new columns, whereas the phone's tables have
        // a fixed set of columns.
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + r[0] + ")", null)) { // read afresh: the schema may have grown
            List<String> columns = new ArrayList<String>();
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
            for (String key : v.keySet()) {
                if (!columns.contains(key)) {
                    db.execSQL("ALTER TABLE " + r[0] + " ADD COLUMN " + key);
                }
            }
        }
        long id = db.insert(r[0], null, v);
        Uri result = r[0].equals("part") ? Uri.parse("content://mms/part/" + id)
                : r[0].equals("security") ? Uri.parse("content://sms/security/" + id)
                : Uri.parse("content://" + uri.getAuthority() + "/" + id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] r = route(uri);
        // Unlike inserts, updates and deletes send no change notification here, whereas the
        // phone's SMS and MMS providers notify observers on every change.
        return r == null ? 0 : db.update(r[0], values, and(r[1], selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] r = route(uri);
        if (r == null) {
            return 0;
        }
        if (r[0].equals("threads") && r[1] != null) {
            String thread = "thread_id=" + uri.getLastPathSegment();
            int count = db.delete("sms", thread, null) + db.delete("pdu", thread, null);
            db.delete("threads", r[1], null);
            return count;
        }
        return db.delete(r[0], and(r[1], selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // One type is given for every URI here, whereas the phone's SMS provider answers with the
        // SMS directory type or item type, depending on the URI.
        return "vnd.android-dir/mms-sms";
    }
}
