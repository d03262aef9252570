/*
 * Reads debug switches from Java system properties once, when the class loads, into static fields.
 * The helpers use the autostart delay to start Android method tracing on a background thread and
 * to stop it again, and can block until a debugger attaches.
 */
package com.tf.thinkdroid.common.app;

import android.app.Activity;
import android.os.Debug;

import com.tf.base.DebugFlags;

public final class DroidDebug {
	private static int autostartTraceDelay = -1;

	public static boolean replay2d = false;

	public static boolean traceIo = false;

	public static boolean keepPrintTmp = false;

	public static boolean logLooper = false;

	public static boolean devNotification = false;

	static {
		// Delay in milliseconds before method tracing starts; negative disables it
		autostartTraceDelay = Integer.getInteger("trace.autostart", -1);

		// To replay in 2D
		replay2d = Boolean.getBoolean("debug.replay2d");

		// To trace file I/O
		traceIo = Boolean.getBoolean("trace.io");

		// To enable smell detecting
		DebugFlags.traceSmell = Boolean.getBoolean("trace.smell");

		// To keep temporary print files
		keepPrintTmp = Boolean.getBoolean("keep.print.tmp");

		// To activate logging the looper
		logLooper = Boolean.getBoolean("log.looper");

		// To show application notification
		devNotification = Boolean.getBoolean("dev.notification");
	}

	/**
	 * When a delay is configured, a new thread sleeps for that delay, then traces into a file
	 * named after the activity's local class name. The buffer size comes from "trace.buffer",
	 * defaulting to 32000000. An interrupted sleep is only logged, and tracing still starts.
	 */
	static void startAutostartTrace(final Activity activity) {
		DebugFlags.log("[DroidDebug.handleAutostartMethodTrace] " + autostartTraceDelay);

		if (autostartTraceDelay >= 0) {
			Runnable runnable = new Runnable() {
				@Override
				public final void run() {
					Integer bufferSize = Integer.getInteger("trace.buffer", 32000000);

					try {
						Thread.sleep(autostartTraceDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					String fileName = activity.getLocalClassName();
					DebugFlags.log("Start method tracing for [" + fileName + "]");
					Debug.startMethodTracing(fileName, bufferSize);
				}
			};
			new Thread(runnable, "Trace auto starter").start();
		}
	}


	static void waitForDebuggerIfRequested() {
		if (Boolean.getBoolean("wait.debug")) {
			// Blocks the calling thread until a debugger attaches.
			Debug.waitForDebugger();
		}
	}

	static void stopTrace() {
		// Uses the same condition as startAutostartTrace, so tracing is stopped only when it was
		// configured to start.
		if (autostartTraceDelay >= 0) {
			Debug.stopMethodTracing();
			DebugFlags.log("Method tracing stopped");
		}
	}
}
