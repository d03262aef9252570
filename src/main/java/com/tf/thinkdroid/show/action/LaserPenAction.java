/*
 * Toggles the draw manager between pen and laser while the laser toolbar is up, then lets the view
 * take touches and resumes it.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.notepad.DrawManager;

/** Switches the laser toolbar's touch between the pointer and the pen. */
public final class LaserPenAction extends ShowAction {

	public LaserPenAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		DrawManager draw = activity.getAnimationManager().getDrawManager();
		// Pen gives laser, and any other mode, laser or navigate alike, gives pen.
		draw.resetMode(draw.getMode() == DrawManager.MODE_PEN ? DrawManager.MODE_LASER : DrawManager.MODE_PEN);
		activity.getSlideShowView().touchEnabled = true;
		activity.getSlideShowView().resume();
		return true;
	}
}
