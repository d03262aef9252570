/*
 * Runs as a menu action that first prepares market support for the current calc viewer activity
 * and then shows a purchase dialog on it, passing the constant 2 through unchanged.
 */
package com.tf.thinkdroid.calc.action;

import android.content.Intent;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.MarketHelper;
import com.tf.thinkdroid.common.util.MarketPreparer;

public final class StartActivityAction extends CalcMenuAction {
	public int requestCode;
	public Intent intent;

	@Override
	protected final void doIt(ActionArgs args) {
		CalcViewerActivity activity = getCalcActivity();
		MarketPreparer.prepare(activity);
		MarketHelper.showPurchaseDialog(activity, 2);
	}

	/**
	 * Unlike the other calc actions, no controllers are handed to the base constructor here.
	 */
	public StartActivityAction(TFActivity activity, int actionId) {
		super(activity, actionId);
	}
}
