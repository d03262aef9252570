/*
 * Shows a generic save-failed toast; handleSaveError posts it to the activity handler for
 * unhandled errors that match no other case.
 */
package com.tf.common.framework.commonaction;

import com.tf.thinkdroid.common.app.TFActivity;

final class SaveFailedRunnable implements Runnable {

	final SaveAction saveAction;
	final TFActivity activity;
	
	SaveFailedRunnable(SaveAction saveAction, TFActivity activity) {
		this.saveAction = saveAction;
		this.activity = activity;
	}
	
    @Override
    public final void run() {
        activity.showToast("error - save failed", false);
   	}
}
