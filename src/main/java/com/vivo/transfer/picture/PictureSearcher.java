/*
 * Reads the id, path, display name and size of images from the media store, newest first by id,
 * into ImageInfo objects. Both searches share one query; the camera search only adds a filter on
 * the bucket display name. Rows with no path, or whose path is in the exclude list, are dropped.
 */
package com.vivo.transfer.picture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vivo.transfer.util.CursorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's pictures from the media store, newest first: all of them, or the camera's (those in
 * the "Camera" folder). Paths in the exclude list are left out.
 */
public class PictureSearcher {
    private static final String CAMERA_BUCKET = "Camera";
    /**
     * The order matters: search reads these columns by index 0 to 3.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
    private final Context context;

    public PictureSearcher(Context context) {
        this.context = context;
    }

    public List searchAllImageInfo(List exclude) {
        return search(null, null, exclude);
    }

    public List searchCamaraPhoto(List exclude) {
        return search(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{CAMERA_BUCKET}, exclude);
    }

    private List search(String selection, String[] args, List exclude) {
        List images = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    COLUMNS, selection, args, MediaStore.Images.Media._ID + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageInfo image = new ImageInfo();
                image.id = cursor.getString(0);
                image.imageId = image.id;
                image.path = cursor.getString(1);
                image.name = cursor.getString(2);
                // The size is kept as the store's string and is not parsed.
                image.size = cursor.getString(3);
                // Falls back to the path's file name, e.g. /sdcard/Pictures/b.jpg gives b.jpg;
                // with no path the name stays null, but that row is dropped below anyway.
                if (image.name == null && image.path != null) {
                    image.name = new File(image.path).getName();
                }
                if (image.path != null && (exclude == null || !exclude.contains(image.path))) {
                    images.add(image);
                }
            }
        } finally {
            // Closed in finally, so a query or read that throws still releases the cursor.
            CursorUtil.closeCursor(cursor);
        }
        return images;
    }
}
