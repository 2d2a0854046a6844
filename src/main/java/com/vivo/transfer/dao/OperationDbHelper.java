package com.vivo.transfer.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of files the transfer screens offer: type 0 not selected, 2 selected; filetype 1 app,
 * 2 picture, 3 video; progress of its sending, in percent.
 */
public class OperationDbHelper extends SQLiteOpenHelper {

    public OperationDbHelper(Context context) {
        super(context, "operation.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE operation (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " size TEXT, path TEXT, date TEXT, type INTEGER, filetype INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
