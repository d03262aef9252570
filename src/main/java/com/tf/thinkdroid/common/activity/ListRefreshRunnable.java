/*
 * Cancels the loading dialog if it is showing and refreshes the visible property list. That list
 * is the tab host's current view when tabs exist, and the single list view otherwise.
 */
package com.tf.thinkdroid.common.activity;

import android.widget.ListView;

final class ListRefreshRunnable implements Runnable {

    private final FilePropertiesActivity activity;

    ListRefreshRunnable(FilePropertiesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.cancel();
            // Cleared so that a later run does not try to cancel the same dialog again.
            activity.progressDialog = null;
        }

        if (activity.tabHost == null) {
            FilePropertiesActivity.refreshAdapter(activity.listView);

        } else {
            ListView listView = (ListView) activity.tabHost.getCurrentView();
            FilePropertiesActivity.refreshAdapter(listView);
        }
    }

}
