/*
 * Stand-in for content providers that the phone has and the Robolectric host lacks: the calendar
 * (com.android.calendar), the browser's bookmarks (com.android.browser), the vendor theme
 * database (com.android.theme.db.info), and the vendor secure app's privacy password and call
 * blacklist and the vendor notes (com.iqoo.secure.provider.*, com.provider.notes). Not their code: a plain SQLite store with the tables and
 * columns the program uses, at content://<authority>/<table>[/<_id>]. The tests and the host
 * runner register it for each authority (Robolectric.setupContentProvider); a device has the real
 * providers, so the manifest names none of this.
 */
package device.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class TableProvider extends ContentProvider {
    private static final Map<String, String> TABLES = new HashMap<String, String>();

    static {
        TABLES.put("com.android.calendar/events", "calendar_id INTEGER, title TEXT, eventLocation TEXT,"
                + " description TEXT, eventStatus INTEGER, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                + " eventTimezone TEXT, rrule TEXT, hasAlarm INTEGER, allDay INTEGER, original_id INTEGER,"
                + " originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER");
        TABLES.put("com.android.calendar/reminders", "event_id INTEGER, minutes INTEGER, method INTEGER");
        TABLES.put("com.android.browser/bookmarks", "title TEXT, url TEXT, folder INTEGER DEFAULT 0, parent INTEGER");
        TABLES.put("com.android.browser/images", "url_key TEXT, favicon BLOB");
        TABLES.put("com.android.theme.db.info/current", "uid TEXT, state INTEGER, filename TEXT, type INTEGER");
        TABLES.put("com.iqoo.secure.provider.secureprovider/password", "isfirstload INTEGER, password TEXT");
        TABLES.put("com.iqoo.secure.provider.blacklistprovider/black_list", "name TEXT, type INTEGER,"
                + " number TEXT, reject_type INTEGER, datetime INTEGER");
        TABLES.put("com.provider.notes/note", "content TEXT, color INTEGER, date TEXT, alarmtime INTEGER,"
                + " state INTEGER, has_passwd INTEGER, has_photo INTEGER, has_contact INTEGER, has_alarm INTEGER,"
                + " curtimemillis INTEGER, createtime INTEGER, dirty INTEGER");
        TABLES.put("com.provider.notes/picture", "noteid INTEGER, picture TEXT");
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The table named by the URI's first path segment, created on first use. */
    private synchronized String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        String columns = TABLES.get(uri.getAuthority() + "/" + table);
        if (columns == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (db == null) {
            db = getContext().openOrCreateDatabase(uri.getAuthority() + ".db", 0, null);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        return table;
    }

    /** A URI ending in an id selects that row as well. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return db.update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return db.delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
