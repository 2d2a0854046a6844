/*
 * Owns the SQLite file message.db at schema version 1 and creates the message table the first time
 * it is opened.
 */
package com.vivo.PCTools.Message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessageDbHelper extends SQLiteOpenHelper {
	public Context context;

	public String tableName = "message";
	public String createTableSql = "CREATE TABLE " + tableName + "( "
			+ "id integer primary key autoincrement, "
			+ "category varchar ,"
			+ "content varchar ," + "  count integer)";

	public MessageDbHelper(Context context) {
		super(context, "message.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	/**
	 * Version changes only log, leaving the existing table as it is. Overriding onDowngrade also
	 * replaces the SQLiteOpenHelper default, which throws on a downgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("MessageDBHelper", "onUpgrade##oldVersion=" + oldVersion
				+ "###newVersion=" + newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("MessageDBHelper", "onDowngrade######oldVersion=" + oldVersion
				+ "###newVersion=" + newVersion);
	}

}
