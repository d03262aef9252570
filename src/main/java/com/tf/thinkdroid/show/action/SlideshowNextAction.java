/*
 * Goes forward one step: during a slide show it moves the show view on and refreshes the
 * navigation buttons, otherwise it acts as a page-down key.
 */
package com.tf.thinkdroid.show.action;

import android.view.KeyEvent;

import com.tf.thinkdroid.show.ShowActivity;

/** Goes to the next slide: in the slide show through the show (its next build or slide). */
public final class SlideshowNextAction extends ShowAction {

	public SlideshowNextAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		if (activity.getShowState().isSlideShowMode()) {
			activity.getSlideShowView().navigate(true);
			activity.updateNavigationButtons();
			return true;
		}
		// Outside the show the page-down key goes to the draw controller's input handler, and its
		// result becomes the action's.
		return activity.getDrawController().getInputHandler().onDirectionalInput(KeyEvent.KEYCODE_PAGE_DOWN);
	}
}
