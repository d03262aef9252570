package com.tf.thinkdroid.calc.action;

import android.content.Intent;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.util.MarketHelper;
import com.tf.thinkdroid.common.util.PdfCryptStream;

public final class StartActivityAction extends CalcMenuAction {
	public int requestCode;
	public Intent intent;

	@Override
	protected final void doIt(ActionArgs args) {
		CalcViewerActivity activity = getCalcActivity();
		PdfCryptStream.prepare(activity);
		MarketHelper.showPurchaseDialog(activity, 2);
	}

	protected StartActivityAction() {
		super(null, 0);
	}
}
