/*
 * Gates the wallpaper routes by API level: set-as from API 5 and the system picker from API 7. On
 * API 5 and 6, set-as is there without the picker.
 */
package com.zalrolia.sempaknaga;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The platform's own routes to a wallpaper, beside the app's "Set as" chooser.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * True where the platform's apps take a photo "Set as" wallpaper (ATTACH_DATA), which came
     * with WallpaperManager in API 5.
     */
    public static boolean isSetAsAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /**
     * True where the system's wallpaper picker, which also lists the photos in MediaStore, is
     * there (API 7).
     */
    public static boolean hasFallback() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    /**
     * Opens the system's wallpaper picker, where the user picks the copy just saved and indexed.
     */
    public static void showFallback(Activity activity) {
        // A plain ACTION_SET_WALLPAPER with no data; the user picks the image inside the picker.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
