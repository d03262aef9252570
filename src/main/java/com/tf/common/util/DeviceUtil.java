/*
 * Reports what this Android build can do. Only native support is actually asked of the device; the
 * other answers are fixed for this build.
 */
package com.tf.common.util;

import android.os.Build;

/** What the device the code runs on can do. */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	/** Native code can be used when the device reports an ABI to load libraries for. */
	public static boolean isNativeSupported() {
		// A device that reports no ABI cannot load JNI libraries, so the caller keeps to the Java
		// path.
		return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0;
	}

	/** Android's file systems support FileChannel locks. */
	public static boolean isFileLockSupported() {
		// Fixed at true, so callers always take the file-locking path.
		return true;
	}

	/** This is the Android build, not the desktop one. */
	public static boolean isDesktop() {
		return false;
	}

	/** No device of this build needs room beyond what the font install asks for. */
	public static boolean needsExtraStorage() {
		return false;
	}

	/** Paths here are plain file paths, with no "scheme://" prefix to strip. */
	public static boolean isPathSchemeUsed() {
		return false;
	}
}
