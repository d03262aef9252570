/*
 * Opens the About screen for the Show viewer, starting it through the shared intent helper.
 */
package com.tf.thinkdroid.show.action;

import android.content.Intent;

import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;

/** Opens the About screen, titled with the Show viewer's name. */
public final class AboutAction extends ShowAction {

	public AboutAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		Intent intent = IntentUtils.createAboutIntent(activity);
		// The title extra carries the string resource ID, an int, rather than the resolved text.
		intent.putExtra("title", R.string.tfshow);
		return IntentUtils.startActivity(activity, intent);
	}
}
