/*
 * Leaves the slideshow. It resets the draw manager to navigate mode, clears the laser button tint,
 * cancels pending control hiding and ends the show, then lets the base action run with the same
 * arguments.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.notepad.DrawManager;

public final class ViewResetAction extends ShowAction {

	public ViewResetAction (ShowActivity showActivity, int actionId) {
		super(showActivity, actionId);
	}

	@Override
	protected final boolean performAction (ActionArgs actionArgs) {
		final ShowActivity showActivity = getShowActivity();
		DrawManager drawManager = showActivity.getAnimationManager().getDrawManager();
		drawManager.resetMode(DrawManager.MODE_NAVIGATE);

		showActivity.getSlideShowControls().laserToolbarButton.clearColorFilter();

		showActivity.cancelHideControls();
		showActivity.endSlideShow();
		return super.performAction(actionArgs);
	}
}
