/*
 * A process-wide singleton that holds three bitmap slots, each tagged with a slide index, with all
 * access synchronized on the instance. setBitmap replaces a slot's bitmap and index together, and
 * getCacheIndex finds a slot by slide index.
 */
package com.tf.thinkdroid.show;

import android.graphics.Bitmap;

/**
 * The slides' bitmaps sent to a screen-cast device: three slots, the slide before the one in
 * view, that slide and the next, each with the slide index it holds.
 */
public final class ScreenCastBitmaps {

	private static final ScreenCastBitmaps INSTANCE = new ScreenCastBitmaps();

	private final Bitmap[] bitmaps = new Bitmap[3];
	/**
	 * -1 marks an empty slot, so a lookup of slide -1 returns the first empty slot.
	 */
	private final int[] slideIndices = { -1, -1, -1 };

	private ScreenCastBitmaps() {
	}

	public static ScreenCastBitmaps getInstance() {
		return INSTANCE;
	}

	public synchronized Bitmap getBitmap(int slot) {
		// slot must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
		return bitmaps[slot];
	}

	public synchronized void setBitmap(int slot, int slideIndex, Bitmap bitmap) {
		bitmaps[slot] = bitmap;
		slideIndices[slot] = slideIndex;
	}

	/** @return the slot that holds a slide's bitmap, -1 for none */
	public synchronized int getCacheIndex(int slideIndex) {
		for (int i = 0; i < slideIndices.length; i++) {
			if (slideIndices[i] == slideIndex) {
				return i;
			}
		}
		return -1;
	}
}
