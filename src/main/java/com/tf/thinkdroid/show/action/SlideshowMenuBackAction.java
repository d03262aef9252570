/*
 * Hides the slide show controls and the laser toolbar, whichever exist, and shows the menu button
 * again.
 */
package com.tf.thinkdroid.show.action;

import android.view.View;

import com.tf.thinkdroid.show.ShowActivity;

/** Folds the slide show's controls (and the laser toolbar) back into the menu button. */
public final class SlideshowMenuBackAction extends ShowAction {

	public SlideshowMenuBackAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		// The pending hide from SlideshowMenuAction is cancelled first, so it does not fire after
		// the controls are already folded.
		activity.cancelHideControls();
		if (activity.getSlideShowControls() != null) {
			activity.getSlideShowControls().setVisibility(View.GONE);
		}
		if (activity.getLaserToolbarControls() != null) {
			activity.getLaserToolbarControls().controlsView.setVisibility(View.GONE);
		}
		activity.setMenuButtonVisibility(View.VISIBLE);
		return true;
	}
}
