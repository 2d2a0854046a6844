/*
 * Keeps the groups in one SQLite table, one row per group. createGroup adds a row; searchGroupList
 * reads them all back, and queryGroupName and isGroupExist build on that read. The sharing flag is
 * changed through setSharing, by owner and name, by name alone, or for every row;
 * cleartemporaryGroup removes the temporary groups.
 */
package com.vivo.transfer.sharescreen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.transfer.entity.GroupInfo;
import com.vivo.transfer.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen-sharing groups this phone knows: its own and those announced by others. A group is
 * known by its name on every phone (names are unique here), so the name is its id; isSharing is 1
 * while its owner shares, groupType 0 marks a temporary group.
 */
public class GroupDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "share_group.db";
    private static final String TABLE = "share_group";

    public GroupDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on name lets createGroup detect a duplicate: with CONFLICT_IGNORE
        // a second insert of a stored name is skipped instead of throwing.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT UNIQUE, imei TEXT, enter_key TEXT, group_type INTEGER, is_sharing INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** False when a group of that name is already stored. */
    public boolean createGroup(GroupInfo group) {
        ContentValues values = new ContentValues();
        values.put("name", group.name);
        values.put("imei", group.imei);
        values.put("enter_key", group.enterKey);
        values.put("group_type", group.groupType);
        values.put("is_sharing", group.isSharing);
        // insertWithOnConflict returns -1 when the row was ignored, so a repeated name yields
        // false and the stored row is left unchanged.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public List<String> queryGroupName() {
        List<String> names = new ArrayList<String>();
        for (GroupInfo group : searchGroupList()) {
            names.add(group.name);
        }
        return names;
    }

    /** Oldest first. */
    public List<GroupInfo> searchGroupList() {
        List<GroupInfo> groups = new ArrayList<GroupInfo>();
        Cursor cursor = null;
        try {
            // A null column list reads every column, and ordering by the autoincrement _id returns
            // the rows in insertion order.
            cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id ASC");
            while (cursor.moveToNext()) {
                // The name fills the first two constructor arguments, since the name serves as the
                // group's id.
                groups.add(new GroupInfo(cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("imei")),
                        cursor.getString(cursor.getColumnIndex("enter_key")),
                        cursor.getInt(cursor.getColumnIndex("group_type")),
                        cursor.getInt(cursor.getColumnIndex("is_sharing"))));
            }
        } finally {
            CursorUtil.closeCursor(cursor);
        }
        return groups;
    }

    /** The group of that name owned by that phone is now sharing. */
    public void updateSharingStatus(String name, String imei) {
        // Only a row matching both name and imei changes; if no row matches, nothing is updated.
        setSharing(1, "name = ? AND imei = ?", new String[] {name, imei});
    }

    public void updateSharingStatusToStop(String groupId) {
        // The groupId is matched against the name column, because the name is the id.
        setSharing(0, "name = ?", new String[] {groupId});
    }

    public void updateAllSharingStatusToStop() {
        // A null where clause updates every row, so all groups become not sharing at once.
        setSharing(0, null, null);
    }

    private void setSharing(int sharing, String where, String[] args) {
        ContentValues values = new ContentValues();
        values.put("is_sharing", sharing);
        getWritableDatabase().update(TABLE, values, where, args);
    }

    public boolean isGroupExist(String groupId) {
        // Reads the whole table and scans the names, so each call costs one full query.
        return queryGroupName().contains(groupId);
    }

    public void cleartemporaryGroup() {
        // Rows with group_type 0 are deleted whatever their sharing flag.
        getWritableDatabase().delete(TABLE, "group_type = ?", new String[] {"0"});
    }
}
