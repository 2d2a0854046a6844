/*
 * Queries the media store's external video or music table for path and display name, newest first
 * by id. Each row becomes an ExploreFileItem with its path, name and size on disk. Both public
 * searches share one query routine. Rows with no path, or whose path is in the exclude list, are
 * skipped.
 */
package com.vivo.transfer.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vivo.transfer.file.explore.ExploreFileItem;
import com.vivo.transfer.util.CursorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the phone's videos and music in the media store, newest first. Paths in the exclude list
 * are left out.
 */
public class MediaItemAdapter {
    private final Context context;

    public MediaItemAdapter(Context context) {
        this.context = context;
    }

    public List searchVideoThumbnail(List exclude) {
        return search(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, exclude);
    }

    public List searchMusic(List exclude) {
        return search(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, exclude);
    }

    private List search(Uri uri, List exclude) {
        List items = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME}, null, null, MediaStore.MediaColumns._ID + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // contains compares with equals, so exclude must hold path strings; a null exclude
                // keeps every row that has a path.
                if (path == null || (exclude != null && exclude.contains(path))) {
                    continue;
                }
                ExploreFileItem item = new ExploreFileItem();
                item.path = path;
                // With no display name, the last element of the path is used, e.g.
                // /sdcard/DCIM/a.mp4 gives a.mp4.
                item.fileName = cursor.getString(1) != null ? cursor.getString(1) : new File(path).getName();
                // File.length() gives 0 for a file the store lists but that is no longer on disk.
                item.size = new File(path).length();
                items.add(item);
            }
        } finally {
            CursorUtil.closeCursor(cursor);
        }
        return items;
    }
}
