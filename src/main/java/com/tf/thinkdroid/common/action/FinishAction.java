/*
 * Ends the hosting activity, first handing back the intent that started it as an OK result, so the
 * caller receives its own request intent.
 */
package com.tf.thinkdroid.common.action;

import android.app.Activity;

import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.Action;

public final class FinishAction extends Action {

	public FinishAction(ActionFrameWorkActivity activity, int actionCommand) {
		super(activity, actionCommand);
	}

	@Override
	protected final void doIt(ActionArgs args) {
		getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
		getActivity().finish();
	}
}
