package com.tf.thinkdroid.common.widget.popup;

import android.content.res.Resources;

/**
 * The resources that the popups read their theme from, set by the document screen when it starts.
 */
public final class PopupResources {
    public static Resources resources;

    private PopupResources() {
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
