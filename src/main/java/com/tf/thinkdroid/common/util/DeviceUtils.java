/*
 * Answers feature questions from the build's manufacturer and platform level; nothing is stored.
 */
package com.tf.thinkdroid.common.util;

import android.os.Build;
import android.os.Environment;

/** Device features that the viewers switch on or off. */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/** Samsung's S Beam (file transfer over NFC) came with Samsung devices and left with Android 10. */
	public static boolean isSbeamSupported() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT < 29;
	}

	/** The viewers run on every device of the supported platform levels. */
	public static boolean isSupportedDevice() {
		// Level 21 is Android 5.0; anything older is unsupported.
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * Whether every path of shared storage may be read and written: before KitKat always; from
	 * Android 11 with the all-files access; in between, only the primary storage (the extra roots
	 * are limited to their own folders).
	 */
	public static boolean hasFullStorageAccess() {
		if (Build.VERSION.SDK_INT < 19) {
			return true;
		}
		// From level 30 the answer is whether the app holds all-files access for the primary
		// external storage.
		if (Build.VERSION.SDK_INT >= 30) {
			return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
		}
		return false;
	}

	/** Text files are handed on as text/plain; no device here needs them as raw binary. */
	public static boolean useRawTextMime() {
		return false;
	}
}
