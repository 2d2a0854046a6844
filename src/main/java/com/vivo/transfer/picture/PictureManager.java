package com.vivo.transfer.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The pictures screen's thumbnails: decoded small from the file, kept in a memory cache shared by
 * the whole process.
 */
public class PictureManager {
    private static final int THUMBNAIL_SIZE = 100;
    private static PictureManager instance;
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private PictureManager() {
    }

    public static synchronized PictureManager from(Context context) {
        if (instance == null) {
            instance = new PictureManager();
        }
        return instance;
    }

    /** Null when the file is missing or is no picture. */
    public Bitmap getThumbnail(String path) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            bitmap = BitmapUtil.getBitmapFromFile(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            if (bitmap != null) {
                thumbnails.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
