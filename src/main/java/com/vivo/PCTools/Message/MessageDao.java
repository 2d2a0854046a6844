/*
 * Reads and writes rows of the message table through MessageDbHelper. Each method opens the
 * database itself and closes it before returning, so no handle stays open between calls. getAllMsg
 * returns one category sorted by count, and the insert methods copy category, content and count
 * into new rows, leaving the id to the database.
 */
package com.vivo.PCTools.Message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	public MessageDbHelper dbHelper;
	public String tableName = "message";
	public Context context;

	public MessageDao(Context context) {
		this.context = context;
		dbHelper = new MessageDbHelper(context);
	}

	/**
	 * The category number is placed inline, so category 1 gives "... where category=1 order by
	 * count desc" and the highest counts come first. A category with no rows returns an empty
	 * list.
	 */
	public List<MessageInstance> getAllMsg(int category) {
		String sql = "select * from " + tableName + " where category="
				+ category + " order by count desc";
		List<MessageInstance> messages = new ArrayList<MessageInstance>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor result = db.rawQuery(sql, null);
		while (result.moveToNext()) {
			MessageInstance message = new MessageInstance();
			message.id = result.getInt(result.getColumnIndex("id"));
			message.category = result.getInt(result.getColumnIndex("category"));
			message.content = result.getString(result.getColumnIndex("content"));
			message.count = result.getInt(result.getColumnIndex("count"));
			messages.add(message);
		}
		result.close();
		db.close();
		Log.i("Dao","getAllMsg success!!!!");
		return messages;
	}

	/**
	 * One ContentValues is reused; each put replaces the previous message's value for that key.
	 * Inserting stops at the first insert that returns -1 and returns false, while rows already
	 * inserted stay, as no transaction wraps the loop. An empty list returns true.
	 */
	public boolean insertAllMsg(List<MessageInstance> messages) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (MessageInstance message : messages) {
			cv.put("category", message.category);
			cv.put("content", message.content);
			cv.put("count", message.count);
			long rowId = db.insert(tableName, null, cv);
			if (rowId == -1) {
				db.close();
				Log.i("Dao","insertAllMsg fail!!!!");
				return false;
			}
		}
		if (cv != null) {
			cv.clear();
		}
		db.close();
		Log.i("Dao","insertAllMsg success!!!!");
		return true;
	}

	/**
	 * The message id is not written, so the stored row gets its own autoincrement id.
	 */
	public boolean insertMsg(MessageInstance message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
			cv.put("category", message.category);
			cv.put("content", message.content);
			cv.put("count", message.count);
			long rowId = db.insert(tableName, null, cv);
			if (rowId == -1) {
				db.close();
				Log.i("Dao","insertMsg fail!!!!");
				return false;
			}
		if (cv != null) {
			cv.clear();
		}
		db.close();
		Log.i("Dao","insertMsg success!!!!");
		return true;
	}

}
