/*
 * Keeps one process-wide build state for the playing slide in static fields guarded by the class
 * lock. reset() clears it, setAnimated() and setBuild() record each shape's entrance or exit
 * build, and nextBuild() advances the step that isShown() compares against. hasNextBuild() stays
 * true until the step reaches the highest build recorded.
 */
package com.lordedor.show.animation;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The build state of the slide that the slide show plays: which of its shapes are animated (they
 * wait for their build), the drawing position of the first of them, and its builds: a shape that
 * enters is shown from its build on, one that exits is hidden from its build on; the builds are
 * played one a step, the step 0 (the effects that start with the slide) at once.
 */
public final class ShowAnimationUtils {

	private static final Set<Long> animated = new HashSet<Long>();
	private static final Map<Long, Integer> entrances = new HashMap<Long, Integer>();
	private static final Map<Long, Integer> exits = new HashMap<Long, Integer>();
	private static int startIndex = -1;
	private static int buildCount;
	private static int step;

	private ShowAnimationUtils() {
	}

	public static synchronized void reset() {
		animated.clear();
		entrances.clear();
		exits.clear();
		startIndex = -1;
		buildCount = 0;
		step = 0;
	}

	public static synchronized void setAnimated(long shapeId) {
		animated.add(Long.valueOf(shapeId));
	}

	public static synchronized boolean isAnimated(long shapeId) {
		return animated.contains(Long.valueOf(shapeId));
	}

	public static synchronized void setStartIndex(int index) {
		startIndex = index;
	}

	/**
	 * An effect of the shape at the build given, counted from 1 a click: the shape enters, exits,
	 * or (neither) stays as it is.
	 */
	public static synchronized void setBuild(long shapeId, int build, boolean enters, boolean exits) {
		// Only the first build recorded for a shape counts: a shape given an entrance at 2 and
		// then at 4 keeps 2.
		Map<Long, Integer> builds = enters ? entrances : exits ? ShowAnimationUtils.exits : null;
		if (builds != null && !builds.containsKey(Long.valueOf(shapeId))) {
			builds.put(Long.valueOf(shapeId), Integer.valueOf(build));
		}
		// Effects that neither enter nor exit still raise buildCount, so their clicks are stepped
		// through.
		buildCount = Math.max(buildCount, build);
	}

	/** @return whether the shape shows after the builds played so far */
	public static synchronized boolean isShown(long shapeId) {
		Integer in = entrances.get(Long.valueOf(shapeId));
		Integer out = exits.get(Long.valueOf(shapeId));
		// A shape shows from its entrance build on and before its exit build: entering at 1 and
		// exiting at 3, it shows at steps 1 and 2.
		return (in == null || in.intValue() <= step) && (out == null || out.intValue() > step);
	}

	public static synchronized boolean hasNextBuild() {
		return step < buildCount;
	}

	/** Plays the next build: its shapes enter or exit. */
	public static synchronized void nextBuild() {
		if (step < buildCount) {
			step++;
		}
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		// Sizes of zero or less become 1, because Bitmap.createBitmap rejects them.
		return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
	}
}
