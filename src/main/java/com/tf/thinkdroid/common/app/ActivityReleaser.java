/*
 * Holds display figures computed once per process and frees a closed screen's views by walking the
 * view tree down from the window's decor view. The walk detaches every background and image
 * drawable from its view, so it should run once the screen is done drawing.
 */
package com.tf.thinkdroid.common.app;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Screen figures that the viewers convert with ({@link #dpi}, the touch {@link #dragThreshold}), and
 * the release of a closed document screen: its views let go of their drawables, so that the
 * pictures of the document can be collected.
 */
public final class ActivityReleaser {
	/**
	 * Read from the system resources at class load: the default display's density in dots per
	 * inch, kept as a float for division.
	 */
	public static final float dpi = Resources.getSystem().getDisplayMetrics().densityDpi;

	@SuppressWarnings("deprecation")
	public static final int dragThreshold = ViewConfiguration.getTouchSlop();

	private ActivityReleaser() {
	}

	public static void release(Activity activity) {
		if (activity.getWindow() != null) {
			unbind(activity.getWindow().getDecorView());
		}
	}

	private static void unbind(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			// With the callback cleared, a drawable held elsewhere no longer points back at this
			// view, and through it at the activity.
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbind(group.getChildAt(i));
			}
		}
	}
}
