/*
 * Opens the about screen for the Show viewer: it builds the common about intent, titles it with
 * the viewer's name resource and returns whether the screen could be started.
 */
package com.tf.thinkdroid.show.action;

import android.content.Intent;

import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;

/** Opens the app's information screen for the Show viewer, where its help is reached. */
public final class HelpAction extends ShowAction {

	public HelpAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		Intent intent = IntentUtils.createAboutIntent(activity);
		// The extra holds the string resource id as an int, not the resolved text.
		intent.putExtra("title", R.string.tfshow);
		return IntentUtils.startActivity(activity, intent);
	}
}
