package com.vivo.PCTools.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of the media store's image thumbnails (Robolectric's own answers a set bitmap
 * only): the image of the row, decoded from its file and scaled to fit the mini kind's 512 x 384.
 */
@Implements(MediaStore.Images.Thumbnails.class)
public class ShadowThumbnails {

    @Implementation
    protected static Bitmap getThumbnail(ContentResolver resolver, long imageId, int kind, BitmapFactory.Options options) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            Bitmap image = c != null && c.moveToFirst() ? BitmapFactory.decodeFile(c.getString(0)) : null;
            if (image == null) {
                return null;
            }
            float scale = Math.min(1f, Math.min(512f / image.getWidth(), 384f / image.getHeight()));
            return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
    }
}
