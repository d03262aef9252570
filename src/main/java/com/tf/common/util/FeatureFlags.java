/*
 * Loads JNI libraries by name and records, per name, whether the load worked. Later calls read
 * that record instead of loading again, so each library is tried at most once per process.
 */
package com.tf.common.util;

import java.util.HashMap;
import java.util.Map;

import android.util.Log;

/**
 * Native features: each is a JNI library by name. Enabling one loads it once; whether it loaded is
 * remembered, so callers can fall back to the Java path when it is missing.
 */
public final class FeatureFlags {

	private static final Map<String, Boolean> loaded = new HashMap<String, Boolean>();

	private FeatureFlags() {
	}

	public static boolean loadLibrary(String name) {
		return loadLibrary(name, true);
	}

	/**
	 * Loads the library when enabled is true; returns whether it is loaded. A library that is not
	 * there gives false (logged), never an error.
	 */
	public static synchronized boolean loadLibrary(String name, boolean enabled) {
		Boolean state = loaded.get(name);
		// A name already tried returns its recorded result even when enabled is false; a name not
		// yet tried with enabled false returns false and records nothing, so a later enabled call
		// can still load it.
		if (state != null || !enabled) {
			return state != null && state.booleanValue();
		}
		boolean ok;
		try {
			System.loadLibrary(name);
			ok = true;
		} catch (UnsatisfiedLinkError e) {
			Log.w("FeatureFlags", "native library not loaded: " + name + " (" + e.getMessage() + ")");
			ok = false;
		} catch (SecurityException e) {
			Log.w("FeatureFlags", "native library not loaded: " + name, e);
			ok = false;
		}
		// Failures are recorded too, so a missing library is not tried again on every call.
		loaded.put(name, Boolean.valueOf(ok));
		return ok;
	}
}
