/*
 * Holds one process-wide flag, volatile so a write on one thread is seen by readers on others.
 */
package com.tf.thinkdroid.show.animation;

/** Whether a slide show is running in this process. */
public final class SlideShowFlags {

	private static volatile boolean running;

	private SlideShowFlags() {
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean value) {
		running = value;
	}
}
