/*
 * Re-renders the slide bitmaps of the connected screen-cast device. refresh fills three slots
 * around the slide in view from the screen's own slide rendering.
 */
package com.tf.thinkdroid.show;

/**
 * Keeps a connected screen-cast device with the viewer: when the slides' pictures change, the
 * device's bitmaps of the slides around the one in view are made again. There is none while no
 * device is connected (this build connects none).
 */
public final class ShowHelper {

	private static ShowHelper instance;
	private final ShowActivity activity;

	private ShowHelper(ShowActivity activity) {
		this.activity = activity;
	}

	/** @return the helper of the connected device, null for none */
	public static synchronized ShowHelper getInstance() {
		return instance;
	}

	/** Makes the device's bitmaps of the slide in view and its neighbours again. */
	public void refresh() {
		int current = activity.getDocumentState().currentIndex;
		for (int slot = 0; slot < 3; slot++) {
			// The slots hold current-1, current and current+1. On slide 0, slot 0 gets position -1
			// and therefore a null bitmap.
			int position = current - 1 + slot;
			ScreenCastBitmaps.getInstance().setBitmap(slot, position,
				position < 0 ? null : activity.renderSlideBitmap(position, null, null));
		}
	}
}
