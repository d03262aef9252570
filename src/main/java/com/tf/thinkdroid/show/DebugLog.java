/*
 * Prefixes each debug message with the milliseconds since init. init should run first, because
 * start is otherwise 0 and the prefix becomes the raw epoch time.
 */
package com.tf.thinkdroid.show;

import android.util.Log;

import com.tf.base.DebugFlags;

/** The show viewer's trace, written to the log when debugging is on. */
public final class DebugLog {

	private static final String TAG = "ThinkdroidShow";
	private static long start;

	private DebugLog() {
	}

	/** Starts the clock that the messages' times count from. */
	public static void init() {
		start = System.currentTimeMillis();
	}

	public static void log(String message) {
		// The flag is checked on every call, so logging follows it at runtime, though callers
		// still build the message.
		if (DebugFlags.isEnabled()) {
			Log.d(TAG, (System.currentTimeMillis() - start) + "ms " + message);
		}
	}
}
