package com.vivo.transfer.util;

import android.database.Cursor;
import android.os.AsyncTask;

public class CursorUtil {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Cancels a task that has not finished yet.
     */
    public static void closeAsyncTask(AsyncTask task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}
