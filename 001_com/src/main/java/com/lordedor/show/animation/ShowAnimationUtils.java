package com.lordedor.show.animation;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

/**
 * The build state of the slide that the slide show plays: which of its shapes are animated (they
 * wait for their build), and the drawing position of the first of them.
 */
public final class ShowAnimationUtils {

	private static final Set<Long> animated = new HashSet<Long>();
	private static int startIndex = -1;

	private ShowAnimationUtils() {
	}

	public static synchronized void reset() {
		animated.clear();
		startIndex = -1;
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

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
	}
}
