/*
 * Shows one photo of the Gallery65326 set at full size. The launching intent's index_position
 * picks a file name from the Gallery65326_photo_files array, and that file is read from the shared
 * asset folder, decoded without scaling and put in the photo view. setupViews must run first so
 * that R.id.photo exists. The ad area stays hidden because the screen names the "none" network.
 */
package com.zalrolia.sempaknaga;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detail screen for the Gallery65326 asset set: shows the photo at the "index_position" extra
 * whole.
 */
public class Gallery65326_Content extends AndromoActivity {

    /**
     * Shared by all instances; AdPolicy keeps no state.
     */
    private static AdPolicy adPolicy = new AdPolicy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        // A missing extra means the first photo, position 0.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photos = getResources().getStringArray(R.array.Gallery65326_photo_files);
        try {
            // Same asset folder as Gallery65326.photoPath.
            InputStream in = getAssets().open("Gallery65326/gallery_492985_499341_65326/"
                    + photos[position]);
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            // An unreadable asset is logged and the photo view stays empty.
            e.printStackTrace();
        }

        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final boolean hasExtendedFeatures() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo Content";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery65326_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adPolicy.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_content_main);
    }
}
