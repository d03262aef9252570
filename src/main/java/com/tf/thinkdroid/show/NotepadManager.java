/*
 * Turns the rear pad's left and right directions into slide steps. In slide show mode they go to
 * the slide show view's navigate calls; otherwise they reach the draw controller's input handler
 * as page-down or page-up keys, so the same visible-slide rules apply. Up and down are not
 * consumed.
 */
package com.tf.thinkdroid.show;

import android.view.KeyEvent;

/**
 * The rear touch pad's flings on the viewer: left goes to the next slide, right to the previous
 * one, in the slide show as on the slides.
 */
public final class NotepadManager {

	private final ShowActivity activity;

	public NotepadManager(ShowActivity activity) {
		this.activity = activity;
	}

	/** @param direction 1 up, 2 down, 3 left, 4 right */
	public boolean onDirectionalInput(int direction) {
		if (direction != 3 && direction != 4) {
			return false;
		}
		if (activity.getShowState().isSlideShowMode()) {
			if (direction == 3) {
				activity.getSlideShowView().navigate(true);
			} else {
				activity.getSlideShowView().navigateBack();
			}
			return true;
		}
		return activity.getDrawController().getInputHandler()
			.onDirectionalInput(direction == 3 ? KeyEvent.KEYCODE_PAGE_DOWN : KeyEvent.KEYCODE_PAGE_UP);
	}
}
