/*
 * Turns a screen's ad network name into yes or no, and never reads the context.
 */
package com.zalrolia.sempaknaga;

import android.content.Context;

/**
 * Decides whether a screen shows ads from the ad network that it names.
 */
public class AdPolicy {

    /**
     * "none" names no ad network, so no ad is shown.
     */
    public boolean isEnabled(Context context, String network) {
        // The constant is compared first, so a null network counts as enabled.
        return !"none".equals(network);
    }
}
