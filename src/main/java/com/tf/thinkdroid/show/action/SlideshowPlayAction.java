/*
 * Starts the slide show through the activity and always reports success.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.show.ShowActivity;

/** Starts the slide show from the slide in view. */
public final class SlideshowPlayAction extends ShowAction {

	public SlideshowPlayAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		getShowActivity().startSlideShow();
		return true;
	}
}
