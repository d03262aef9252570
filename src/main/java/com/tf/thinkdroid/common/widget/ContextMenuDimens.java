/*
 * Supplies context-menu sizing helpers: the menu height in pixels, summed from five dimension
 * resources, and whether the tablet layout applies, as decided by DisplayUtils.isTablet.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.content.res.Resources;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.DisplayUtils;

public final class ContextMenuDimens {

    public static int getContextMenuHeight(Context context) {

        Resources res = context.getResources();

        // Each term is already rounded to whole pixels by getDimensionPixelSize, so the result is
        // a pixel height that counts the arrow as well as the icon, text and margins.
        return
            res.getDimensionPixelSize(R.dimen.tficoncontextmenu_icon_vertical_margin) +
            res.getDimensionPixelSize(R.dimen.tficoncontextmenu_icon_size) +
            res.getDimensionPixelSize(R.dimen.tficoncontextmenu_text_height) +
            res.getDimensionPixelSize(R.dimen.tficoncontextmenu_text_bottom_margin) +
            res.getDimensionPixelSize(R.dimen.contextmenu_arrow_height_pixel);
    }

    /**
     * @param context
     * @return 태블릿 레이아웃일 경우 true 폰 레이아웃인 경우 false.
     */
    public static boolean isTabletLayout(Context context) {
        return (DisplayUtils.isTablet(context) ? true : false);
    }
}
