/*
 * Switches dual view, only while a presentation display is available, and updates the navigation
 * buttons.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.show.ShowActivity;

/** Turns the presenter's dual view (the show on a second display) on or off. */
public final class DualViewAction extends ShowAction {

	public DualViewAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		if (!activity.isPresentationAvailable()) {
			return false;
		}
		activity.setDualViewOn(!activity.isDualViewOn());
		// The enabled flag follows the new on state.
		activity.setDualViewEnabled(activity.isDualViewOn());
		activity.updateNavigationButtons();
		return true;
	}
}
