/*
 * Gates debug logging on one flag, read once when the class loads, so setting the property
 * afterwards has no effect. All output goes to the Android debug log under the TFDebug tag unless
 * a tag is passed in.
 */
package com.tf.base;

import android.util.Log;

/**
 * Debug switches. Debug output is off unless the system property "tf.debug" is "true"; the other
 * flags are read by DroidDebug from their own properties.
 */
public final class DebugFlags {

	private static final String TAG = "TFDebug";

	/**
	 * Boolean.getBoolean reads a system property; only the text "true", in any case, turns it on.
	 */
	private static final boolean ENABLED = Boolean.getBoolean("tf.debug");

	/** Set from the "trace.smell" property by DroidDebug. */
	public static boolean traceSmell = false;

	private DebugFlags() {
	}

	public static boolean isEnabled() {
		return ENABLED;
	}

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		if (ENABLED) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			Log.d(tag, String.valueOf(message));
		}
	}

	/** Writes a report line by line to the debug log. */
	public static void dump(Object report) {
		if (!ENABLED || report == null) {
			return;
		}
		// Split on newlines so that each line of the report is its own log entry; a null report
		// returned above.
		for (String line : String.valueOf(report).split("\n")) {
			Log.d(TAG, line);
		}
	}
}
