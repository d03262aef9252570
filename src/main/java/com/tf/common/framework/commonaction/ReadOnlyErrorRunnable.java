/*
 * Shows a read-only error toast; handleSaveError posts it to the activity handler for unhandled
 * save results with error code 1005 or 1006.
 */
package com.tf.common.framework.commonaction;

import com.tf.thinkdroid.common.app.TFActivity;

final class ReadOnlyErrorRunnable implements Runnable {

	final SaveAction saveAction;
	final TFActivity activity;
	
	ReadOnlyErrorRunnable(SaveAction saveAction, TFActivity activity) {
		this.saveAction = saveAction;
		this.activity = activity;
	}
	
    @Override
    public final void run() {
        activity.showToast("error - readonly", false);
   	}
}
