/*
 * Sets the fullscreen window flag so an activity's window hides the status bar.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.view.WindowManager;

/** Full screen for the screens of systems before immersive mode. */
public final class FullScreenUtils {

	private FullScreenUtils() {
	}

	/** Hides the status bar of the activity's window. */
	public static void apply(Activity activity) {
		// Value and mask are both FLAG_FULLSCREEN, so only that bit changes and the window's other
		// flags are kept.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
