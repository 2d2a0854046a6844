/*
 * Wraps one SQLite table: addHistoryInfo inserts a row per transfer,
 * getAllScrollMessageOfHistoryInfo reads every row back into Message objects in time order, and
 * deteleAllHistory empties it.
 */
package com.vivo.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.transfer.entity.Message;
import com.vivo.transfer.util.CursorUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The transfer history: one row per message or file sent to or received from a peer.
 */
public class DBOperate extends SQLiteOpenHelper {
    private static final String DB_NAME = "transfer_history.db";
    private static final String TABLE = "history";

    public DBOperate(Context context) {
        // Version 1; SQLiteOpenHelper calls onCreate to build the table the first time the
        // database is opened.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // content_type holds the enum constant's name as text, and send_time a number, which the
        // read below sorts on.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " imei TEXT, target_imei TEXT, send_time INTEGER, content TEXT,"
                + " content_type TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * imei is the sender, targetImei the receiver; state is the transfer's state (0 when sent).
     */
    public void addHistoryInfo(String imei, String targetImei, long sendTime, String content,
                               Message.CONTENT_TYPE type, int state) {
        ContentValues values = new ContentValues();
        values.put("imei", imei);
        values.put("target_imei", targetImei);
        values.put("send_time", sendTime);
        values.put("content", content);
        // Stored by name and read back with valueOf, so renaming or removing an enum constant
        // makes valueOf throw on older rows.
        values.put("content_type", type.name());
        values.put("state", state);
        // The row id is assigned by AUTOINCREMENT; the returned id is not kept.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * All rows as messages keyed by send time, oldest first; rows sent at the same time share one
     * entry.
     */
    public Map getAllScrollMessageOfHistoryInfo() {
        Map messages = new LinkedHashMap();
        // Held outside the try so the finally block can close it whether the loop finishes or
        // throws.
        Cursor cursor = null;
        try {
            // Sorting on _id after send_time fixes the order of rows with equal times, which
            // decides which one the map keeps.
            cursor = getReadableDatabase().query(TABLE, null, null, null, null, null,
                    "send_time ASC, _id ASC");
            while (cursor.moveToNext()) {
                // The constructor takes no state or row id, so both are set right after.
                Message message = new Message(cursor.getString(cursor.getColumnIndex("imei")),
                        cursor.getLong(cursor.getColumnIndex("send_time")),
                        cursor.getString(cursor.getColumnIndex("content")),
                        Message.CONTENT_TYPE.valueOf(cursor.getString(cursor.getColumnIndex("content_type"))),
                        null);
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setcolumnId(cursor.getInt(cursor.getColumnIndex("_id")));
                // Putting an existing key keeps the entry's place but replaces its value: rows 4
                // and 5 both sent at 1000 leave one entry at 1000 holding row 5.
                messages.put(message.getSendTime(), message);
            }
        } finally {
            CursorUtil.closeCursor(cursor);
        }
        return messages;
    }

    public void deteleAllHistory() {
        // Removes every row; the table itself stays.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
