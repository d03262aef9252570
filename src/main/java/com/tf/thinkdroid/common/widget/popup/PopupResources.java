/*
 * Holds a static Resources from which popup code reads sizes and theme integers, and it must be
 * set before any of these methods run. The popup sizes are fractions of the screen's shorter side,
 * so they stay the same when the device rotates.
 */
package com.tf.thinkdroid.common.widget.popup;

import android.content.res.Resources;

/**
 * The resources that the popups read their theme from, set by the document screen when it starts.
 */
public final class PopupResources {
    public static Resources resources;

    private PopupResources() {
    }

    /** The width of a popup: 4/5 of the screen's shorter side. */
    public static float getPopupWidth() {
        android.util.DisplayMetrics m = resources.getDisplayMetrics();
        // Example: a 1080×1920 screen gives 1080 × 0.8 = 864 pixels.
        return Math.min(m.widthPixels, m.heightPixels) * 0.8f;
    }

    /** The height of a popup: 3/5 of the screen's shorter side. */
    public static float getPopupHeight() {
        android.util.DisplayMetrics m = resources.getDisplayMetrics();
        // Example: a 1080×1920 screen gives 1080 × 0.6 = 648 pixels.
        return Math.min(m.widthPixels, m.heightPixels) * 0.6f;
    }

    /** The popups' theme colours, by resource id. */
    public static final class ThemeColors {
        private ThemeColors() {
        }

        public static int getInteger(int id) {
            return resources.getInteger(id);
        }
    }
}
