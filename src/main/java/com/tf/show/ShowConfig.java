/*
 * Holds a static debug switch, off by default.
 */
package com.tf.show;

/**
 * Settings of the show document code.
 */
public final class ShowConfig {

	/** logs what the filters pass over */
	public static boolean debugEnabled = false;

	private ShowConfig() {
	}
}
