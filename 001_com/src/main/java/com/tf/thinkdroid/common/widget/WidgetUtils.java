package com.tf.thinkdroid.common.widget;

import android.content.Context;

import com.tf.thinkdroid.common.util.DisplayUtils;

/**
 * Facts about the widgets' layout.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /** Whether the widgets take their tablet layout (on a tablet). */
    public static boolean isTabletLayout(Context context) {
        return DisplayUtils.isTablet(context);
    }
}
