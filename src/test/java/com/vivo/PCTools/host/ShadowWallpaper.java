package com.vivo.PCTools.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric 4.18.1's own wallpaper shadow names an SDK 36 class and cannot load
 * on SDK 35; this one keeps the bitmap set as the device's wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
    public static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }
}
