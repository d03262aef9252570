/*
 * Applies a layout direction to a view by reflection, and does nothing at all on API level 16 and
 * below.
 */
package com.tf.thinkdroid.common.util;

import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class LayoutDirectionHelper {
    public static void setLayoutDirection (View v, int layoutDirection) {
        // The layout direction API is not called at API level 16 or below, so the method returns
        // before any reflection.
        if (Build.VERSION.SDK_INT <= 16) {
            return;
        }
        Field field = null;
        try {
            // Maps the argument to the name of the matching View constant and then reads that
            // constant back reflectively. Any value other than the four known directions is logged
            // and ignored.
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                field = View.class.getDeclaredField("LAYOUT_DIRECTION_LTR");
            } else if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                field = View.class.getDeclaredField("LAYOUT_DIRECTION_RTL");
            } else if (layoutDirection == View.LAYOUT_DIRECTION_INHERIT) {
                field = View.class.getDeclaredField("LAYOUT_DIRECTION_INHERIT");
            } else if (layoutDirection == View.LAYOUT_DIRECTION_LOCALE) {
                field = View.class.getDeclaredField("LAYOUT_DIRECTION_LOCALE");
            }

            if (field == null) {
                Log.d("TFContextMenu", "setScrollContentView - fail to call setLayoutDirection. invalid argumanet : " + layoutDirection);
                return;
            }

            field.setAccessible(true);

            layoutDirection = field.getInt(null);
            Method setLayoutDirectionMethod = View.class.getDeclaredMethod("setLayoutDirection", int.class);
            setLayoutDirectionMethod.invoke(v, new Object[] { layoutDirection });
        } catch (Throwable t) {
            Log.d("TFContextMenu", "setScrollContentView - fail to call setLayoutDirection.");
        }
        
    
    }
}
