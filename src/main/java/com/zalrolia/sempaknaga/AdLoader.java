/*
 * Sets a screen's ad area to VISIBLE or GONE from that screen's own isAdEnabled answer.
 */
package com.zalrolia.sempaknaga;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows a screen's ad area only where the screen's ad policy allows ads. No ad SDK is used.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void load(AndromoActivity activity, LinearLayout adLayout) {
        // A null area, as from a layout that has none, is skipped.
        if (adLayout != null) {
            adLayout.setVisibility(activity.isAdEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
