/*
 * Records in one static flag whether the opening screen is in front; init may be called again, and
 * the last call wins.
 */
package com.tf.show.common;

/**
 * Where the show documents of this process keep their parts while they are open: set up once by
 * the screen that opens one, for a screen in front or behind.
 */
public final class StorageHandlerFactory {

	private static boolean foreground;

	private StorageHandlerFactory() {
	}

	public static synchronized void init(boolean onFront) {
		foreground = onFront;
	}
}
