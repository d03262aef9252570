/*
 * Runnable that shows the progress dialog, id 4, of the given ActivationActivity, skipping it once
 * that activity is finishing.
 */
package com.tf.thinkdroid.common.activity;

class ShowDialogRunnable implements Runnable {

    final ActivationActivity activity;

    ShowDialogRunnable(ActivationActivity target) {
        activity = target;
    }

    @Override
    public final void run() {
        if (!(activity.isFinishing())) {
            // show the progress dialog
            activity.showDialog(4);
        }
    }
}
