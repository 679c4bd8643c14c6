/*
 * Reports a platform limit by API level. It is always the negation of
 * WallpaperSupport.isSetAsAvailable: true on API 4, false on API 5.
 */
package com.zalrolia.sempaknaga;

import android.os.Build;

/**
 * What the device running the app can do.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * True on platforms older than WallpaperManager (API 5), where the app cannot set a
     * wallpaper.
     */
    public static boolean isWallpaperRestricted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
