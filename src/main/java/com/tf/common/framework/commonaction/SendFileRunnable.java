/*
 * Runs SaveAction.sendFile on the handler thread with the SaveRunnable's action, context and
 * finish flag after a successful save.
 */
package com.tf.common.framework.commonaction;

final class SendFileRunnable implements Runnable {

	final SaveRunnable saveRunnable;

	SendFileRunnable(SaveRunnable saveRunnable) {
		this.saveRunnable = saveRunnable;
	}

    @Override
    public final void run() {
        SaveAction.sendFile(saveRunnable.saveAction, saveRunnable.context, saveRunnable.finish);
    }
}
