/*
 * Abstract base that the gallery screens extend: each screen supplies its layout, title, class
 * list and ad answer. Its onCreate calls setupViews before it looks up any view.
 */
package com.zalrolia.sempaknaga;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. A subclass names its layout, title, activity classes and ad
 * policy; setupViews lays the screen out from them.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean hasExtendedFeatures();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean isAdEnabled();

    protected abstract void setContentLayout();

    protected void setupViews() {
        // The layout goes in first so that views exist for any findViewById that follows
        // setupViews.
        setContentLayout();
        setTitle(getActivityTitle());
    }

    /**
     * Subclasses call this first and then load their ad area again.
     */
    public void reloadAds() {
    }
}
