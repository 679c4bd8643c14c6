/*
 * Loads one thumbnail. The constructor reads the cell's target size. doInBackground decodes the
 * asset twice, first for its bounds and then at a power-of-two sample size. onPostExecute, on the
 * main thread, caches the result and shows it only if the view's tag still names this asset.
 */
package com.zalrolia.sempaknaga;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo asset off the main thread, scaled down to its cell, and hands it to the cache
 * and to the cell's ImageView while the view still expects that photo.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final int width;
    private final int height;

    public ThumbnailTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Read at construction, so the layout params must hold the cell's pixel size by then.
        width = params.width;
        height = params.height;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        AssetManager assets = imageView.getContext().getAssets();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass gives no bitmap, only outWidth and outHeight. It uses up the
            // stream, which is why decode opens the asset again.
            decode(assets, options);
            // The largest power of two that keeps both sides at least the cell's size.
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                // Example: a 1600×1200 photo into a 200×200 cell. 800×600 and 400×300 pass, but
                // 200×150 fails on height, so the decode runs at sample size 4 and gives 400×300.
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return new BitmapDrawable(imageView.getResources(), decode(assets, options));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(AssetManager assets, BitmapFactory.Options options)
            throws IOException {
        InputStream in = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            // A failed decode leaves both the cache and the view untouched.
            return;
        }
        // Cached even when the view has moved on, so a later bind finds it.
        ImageCacheFactory.getInstance(imageView.getContext()).put(assetPath, drawable);
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the cell as no longer waiting for a photo.
            imageView.setTag(null);
        }
    }
}
