/*
 * Starts the viewer's preferences screen for a result and returns whether it could be started.
 */
package com.tf.thinkdroid.show.action;

import android.content.Intent;

import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowPreferences;

/**
 * Opens the viewer's preferences; the viewer reads them again when they close (onActivityResult
 * with this action's id).
 */
public final class PreferencesAction extends ShowAction {

	public PreferencesAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		// The action id is the request code, so the activity's result handler can tell this
		// screen's return from others.
		return IntentUtils.startActivityForResult(activity, new Intent(activity, ShowPreferences.class), getActionID());
	}
}
