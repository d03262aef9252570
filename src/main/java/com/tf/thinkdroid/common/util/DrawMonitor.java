/*
 * Logs once per process, in debug builds, the moment a screen's drawing settles.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.util.Log;

import com.tf.base.DebugFlags;

/**
 * Reports, in debug builds, when a view has drawn for a while after its first draw (the time to
 * a settled screen); it reports once.
 */
public final class DrawMonitor {
	/**
	 * Set by report and never cleared, so isActive turns false after the first report in a
	 * process.
	 */
	private static boolean reported;

	private DrawMonitor() {
	}

	public static boolean isActive() {
		return DebugFlags.isEnabled() && !reported;
	}

	public static void report(Context context) {
		reported = true;
		Log.d("DrawMonitor", "drawing settled in " + context.getClass().getSimpleName() + " at "
				+ System.currentTimeMillis());
	}
}
