/*
 * Finishes the activity held as the SaveRunnable's context; posted to the activity handler after a
 * successful save when exit was requested.
 */
package com.tf.common.framework.commonaction;

import com.tf.thinkdroid.common.app.TFActivity;

final class FinishActivityRunnable implements Runnable {

	final SaveRunnable saveRunnable;
	
	FinishActivityRunnable(SaveRunnable saveRunnable) {
		this.saveRunnable = saveRunnable;
	}
	
    @Override
    public final void run() {
		((TFActivity)saveRunnable.context).finish();
    }
}
