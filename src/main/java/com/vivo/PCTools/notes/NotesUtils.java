/*
 * Declares content URIs for a notes provider's note and picture tables and probes whether that
 * provider is present. isRom queries two note columns and reports true only when the query yields
 * a cursor; an exception is logged and gives false, and any returned cursor is closed.
 */
package com.vivo.PCTools.notes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class NotesUtils {

	public final static class NoteColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/note");

	}

	public final static class PictureColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/picture");

	}

	public static boolean isRom(Context context) {
		Cursor cursor = null;
		boolean isRom = false;
		try {
			cursor = context.getContentResolver().query(NoteColumns.CONTENT_URI,
					new String[] { "curtimemillis", "alarmtime" }, null, null, null);
			isRom = (cursor != null);
		} catch (Exception e) {
			Log.e("com.provider.notes", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isRom;
	}
}
