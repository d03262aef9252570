/*
 * Leaves laser and pen mode: it clears the show state's laser mode, resets the draw manager to
 * navigation, stops the view taking touches and brings back the menu button.
 */
package com.tf.thinkdroid.show.action;

import android.view.View;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.notepad.DrawManager;

/** Leaves the laser pointer and pen: the slide show's taps move through the show again. */
public final class LaserExitAction extends ShowAction {

	public LaserExitAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		activity.getShowState().laserMode = 0;
		activity.getAnimationManager().getDrawManager().resetMode(DrawManager.MODE_NAVIGATE);
		activity.getSlideShowView().touchEnabled = false;
		activity.getLaserToolbarControls().controlsView.setVisibility(View.GONE);
		// Only the menu button returns; the slide show controls that LaserAction hid stay hidden
		// until the menu button is used.
		activity.setMenuButtonVisibility(View.VISIBLE);
		return true;
	}
}
