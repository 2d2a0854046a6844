package com.vivo.transfer.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;

import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.util.CursorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends the file of a provider's Uri, as the system's picker answers. Such a Uri names no file, so
 * its content is copied off the main thread into the cache, under its display name (the name the
 * other phone keeps), and the copy is sent; one that cannot be read sends nothing.
 */
public class PickedFileTask extends AsyncTask<Uri, Void, String> {
    private final Context context;

    public PickedFileTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Uri... uris) {
        Uri uri = uris[0];
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
            name = cursor.getString(0);
        }
        CursorUtil.closeCursor(cursor);
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            Log.e("PickedFileTask", "reading " + uri + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // A null path only shows the empty-content toast.
        ((MainActivity) context).sendMessage(path, Message.CONTENT_TYPE.FILE);
    }
}
