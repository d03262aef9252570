/*
 * Replaces the menu button with the slide show controls, refreshes the navigation buttons and
 * schedules the controls to hide again; it fails when the activity has no controls.
 */
package com.tf.thinkdroid.show.action;

import android.view.View;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.widget.SlideShowControls;

/** The slide show's menu button: shows the slide show controls in its place. */
public final class SlideshowMenuAction extends ShowAction {

	public SlideshowMenuAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		SlideShowControls controls = activity.getSlideShowControls();
		// Without controls the menu button is left as it is.
		if (controls == null) {
			return false;
		}
		activity.setMenuButtonVisibility(View.GONE);
		controls.setVisibility(View.VISIBLE);
		activity.updateNavigationButtons();
		// Scheduled last so the hide timer counts from when the controls were shown;
		// SlideshowMenuBackAction cancels it.
		activity.scheduleHideControls();
		return true;
	}
}
