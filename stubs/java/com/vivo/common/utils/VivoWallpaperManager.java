/*
 * Stand-in for the vendor wallpaper manager (com.vivo.common.utils.VivoWallpaperManager), which
 * only the vendor's devices carry; the program reaches it by reflection. Only the members it calls:
 * setLockScreen sets the lock-screen wallpaper through the platform's WallpaperManager.
 */
package com.vivo.common.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

public class VivoWallpaperManager {
    private final WallpaperManager wallpaperManager;

    private VivoWallpaperManager(Context context) {
        wallpaperManager = WallpaperManager.getInstance(context);
    }

    public static VivoWallpaperManager getInstance(Context context) {
        return new VivoWallpaperManager(context);
    }

    public void setLockScreen(Bitmap bitmap) throws IOException {
        wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
    }
}
