/*
 * Shows the loading dialog with id 1 only when hostActivity is set and the activity is not
 * finishing.
 */
package com.tf.thinkdroid.common.activity;

final class LoadingDialogRunnable implements Runnable {

    private final FilePropertiesActivity activity;

    LoadingDialogRunnable(FilePropertiesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.hostActivity != null && !activity.hostActivity.isFinishing()) {
            activity.showDialog(1);
        }

    }
    
}
