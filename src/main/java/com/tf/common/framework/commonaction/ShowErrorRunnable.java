/*
 * Shows a toast with a given message; handleSaveError posts it with the result's error text for
 * error code 1008 in a context of type 2.
 */
package com.tf.common.framework.commonaction;

import com.tf.thinkdroid.common.app.TFActivity;

final class ShowErrorRunnable implements Runnable {
	
	final SaveAction saveAction;
	final TFActivity activity;
	final String message;
	
	ShowErrorRunnable(SaveAction saveAction, TFActivity activity, String message) {
		this.saveAction = saveAction;
		this.activity = activity;
		this.message = message;
	}
	
    @Override
    public final void run() {
        activity.showToast(message, false);
   	}
}
