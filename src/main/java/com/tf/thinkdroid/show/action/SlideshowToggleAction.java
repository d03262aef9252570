/*
 * Toggles laser-pointer mode during a slideshow. From navigate mode, it tints the laser toolbar
 * button, switches the draw manager to laser, enables touch on the show view and resumes it. From
 * any other mode, it clears the tint and resets to navigate.
 */
package com.tf.thinkdroid.show.action;

import com.lordedor.show.animation.SlideShowView;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.notepad.DrawManager;
import com.tf.thinkdroid.show.widget.SlideShowControls;

public final class SlideshowToggleAction extends ShowAction {

	public SlideshowToggleAction (ShowActivity showActivity, int actionId) {
		super(showActivity, actionId);
	}

	@Override
	protected final void doIt (ActionArgs actionArgs) {
		final ShowActivity showActivity = getShowActivity();
		DrawManager drawManager = showActivity.getAnimationManager().getDrawManager();
		SlideShowControls slideShowControls = showActivity.getSlideShowControls();
		// Every mode other than navigate takes the reset branch, not just laser.
		if (drawManager.getMode() == DrawManager.MODE_NAVIGATE) {
			slideShowControls.laserToolbarButton.setColorFilter( -12468772 );
			drawManager.setMode(DrawManager.MODE_LASER);
			SlideShowView slideShowView = showActivity.getSlideShowView();
			slideShowView.touchEnabled = true;
			slideShowView.resume();
		} else {
			slideShowControls.laserToolbarButton.clearColorFilter();
			drawManager.resetMode(DrawManager.MODE_NAVIGATE);
		}
	}
}
