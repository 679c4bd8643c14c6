package android.app.wallpaper;

/**
 * Stand-in for the API 36 class that Robolectric's WallpaperManager shadow names in its method
 * signatures; SDK 35 lacks it, and without it WallpaperManager cannot load under the tests.
 */
public final class WallpaperDescription {
}
