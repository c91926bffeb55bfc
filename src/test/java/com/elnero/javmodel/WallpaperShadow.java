package com.elnero.javmodel;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's WallpaperManager: Robolectric 4.18.1's own shadow needs a class that SDK 35 lacks.
 * This one keeps the bitmap that the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }
}
