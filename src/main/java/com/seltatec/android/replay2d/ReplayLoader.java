/*
 * Factory for ReplayResult: load only constructs one, which begins recording at once and keeps
 * pack as its name.
 */
package com.seltatec.android.replay2d;

/** Starts the recording of a named drawing of a given size. */
public final class ReplayLoader {

	private ReplayLoader() {
	}

	/** @return a recording of the given size in pixels, ready to be drawn into */
	public static ReplayResult load(String pack, int width, int height) {
		return new ReplayResult(pack, width, height);
	}
}
