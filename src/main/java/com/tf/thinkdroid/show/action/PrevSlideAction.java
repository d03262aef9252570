/*
 * Goes back one step: during a slide show it moves the show view back and refreshes the navigation
 * buttons, otherwise it acts as a page-up key.
 */
package com.tf.thinkdroid.show.action;

import android.view.KeyEvent;

import com.tf.thinkdroid.show.ShowActivity;

/** Goes to the previous slide: in the slide show through the show. */
public final class PrevSlideAction extends ShowAction {

	public PrevSlideAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		if (activity.getShowState().isSlideShowMode()) {
			activity.getSlideShowView().navigateBack();
			activity.updateNavigationButtons();
			return true;
		}
		// Outside the show the page-up key goes to the draw controller's input handler, and its
		// result becomes the action's.
		return activity.getDrawController().getInputHandler().onDirectionalInput(KeyEvent.KEYCODE_PAGE_UP);
	}
}
