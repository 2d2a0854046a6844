package com.vivo.transfer.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.transfer.dao.OperationContenProvider;
import com.vivo.transfer.util.CursorUtil;

import java.util.ArrayList;

/**
 * The paths selected (type 2) of one kind of file (filetype 1 app, 2 picture, 3 video), newest
 * choice first, sent to the send bar as AppFragment.sendSelectedPaths does for apps.
 */
final class SelectedFiles {

    static void broadcast(Context context, OperationContenProvider provider, int fileType) {
        Cursor cursor = provider.query(Uri.parse("content://com.vivo.transfer.operation/operation"),
                new String[]{"path"}, "filetype=? AND type=?", new String[]{String.valueOf(fileType), "2"},
                "date DESC");
        ArrayList<String> paths = new ArrayList<String>();
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        CursorUtil.closeCursor(cursor);
        Intent intent = new Intent("COM.VIVO.TREANSFER.SEND");
        intent.putStringArrayListExtra("sendData", paths);
        context.sendBroadcast(intent);
    }
}
