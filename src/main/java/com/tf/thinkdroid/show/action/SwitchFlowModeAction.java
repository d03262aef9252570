/*
 * Flips the flow controller's fit-to-page flag, then has the activity lay out for the orientation
 * again and run its context-menu-closed handling.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.view.flow.FlowController;

/**
 * Switches the portrait layout between the slide with its notes and the flow of all slides
 * (fit to page), and lays the screen out again.
 */
public final class SwitchFlowModeAction extends ShowAction {

	public SwitchFlowModeAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		FlowController flow = activity.getFlowController();
		flow.fitToPage = !flow.fitToPage;
		// The layout is redone after the flag changes, so the new mode is what it reads.
		activity.refreshOrientation();
		activity.onContextMenuClosed();
		return true;
	}
}
