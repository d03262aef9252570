/*
 * Exposes a single memory figure: the native heap's allocated bytes, as reported by
 * android.os.Debug.
 */
package com.tf.thinkdroid.common.util;

import android.os.Debug;

/** Sizes of the process's memory that the viewers weigh against their limits. */
public final class StoragePaths {

	private StoragePaths() {
	}

	/** @return the bytes allocated on the native heap */
	public static long getNativeHeapSize() {
		return Debug.getNativeHeapAllocatedSize();
	}
}
