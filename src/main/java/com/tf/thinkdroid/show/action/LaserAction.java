/*
 * Enters laser-pointer mode during a slide show: it marks the mode in the show state, sets the
 * draw manager to laser, lets the slide show view take touches, swaps the slide show controls for
 * the laser toolbar and resumes the view.
 */
package com.tf.thinkdroid.show.action;

import android.view.View;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.notepad.DrawManager;

/** Turns the laser pointer on: the laser toolbar replaces the controls, a touch points. */
public final class LaserAction extends ShowAction {

	public LaserAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		// The value 2 is what this action sets; LaserExitAction sets it back to 0.
		activity.getShowState().laserMode = 2;
		activity.getAnimationManager().getDrawManager().setMode(DrawManager.MODE_LASER);
		activity.getSlideShowView().touchEnabled = true;
		activity.getSlideShowControls().setVisibility(View.GONE);
		activity.getLaserToolbarControls().controlsView.setVisibility(View.VISIBLE);
		// The view is resumed last, after mode, touch and toolbar are all set.
		activity.getSlideShowView().resume();
		return true;
	}
}
