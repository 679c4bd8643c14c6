/*
 * Keeps one thumbnail cache per application context. getDrawable answers from the cache or starts
 * the caller's ThumbnailTask. That task's onPostExecute calls put on the main thread, so a later
 * bind of the same path hits the cache.
 */
package com.zalrolia.sempaknaga;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The application's thumbnail cache: decoded drawables by asset path, bounded to an eighth of
 * the memory that the app may use.
 */
public final class ImageCacheFactory {
    private static ImageCacheFactory instance;
    private final Context application;
    /**
     * Counted in bytes: with maxMemory at 256 MiB the cap is 32 MiB, and a 100×100 ARGB_8888
     * bitmap costs 40,000.
     */
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCacheFactory(Context application) {
        this.application = application;
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCacheFactory getInstance(Context context) {
        // A different application context drops the old instance together with its cache.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new ImageCacheFactory(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or else starts the task that decodes it off the
     * main thread and returns null.
     */
    public BitmapDrawable getDrawable(String path, ThumbnailTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            // An AsyncTask may execute only once, so each miss needs a fresh task. The thread pool
            // lets several cells decode at the same time.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
