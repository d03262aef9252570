package com.tf.thinkdroid.common.app;

import android.app.Activity;
import android.view.WindowManager;

/** The display modes a screen's window is in. */
public final class DisplayModes {

	private DisplayModes() {
	}

	/** @return whether the window of the activity hides the status bar */
	public static boolean isFullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
}
