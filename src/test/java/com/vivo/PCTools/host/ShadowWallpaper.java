package com.vivo.PCTools.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric 4.18.1's own wallpaper shadow names an SDK 36 class and cannot load
 * on SDK 35; this one keeps the bitmaps set as the device's home-screen and lock-screen wallpapers.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
    public static Bitmap wallpaper;
    public static Bitmap lockWallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            wallpaper = bitmap;
        }
        if ((which & WallpaperManager.FLAG_LOCK) != 0) {
            lockWallpaper = bitmap;
        }
        return 1;
    }

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        return setBitmap(BitmapFactory.decodeStream(data), visibleCropHint, allowBackup, which);
    }
}
