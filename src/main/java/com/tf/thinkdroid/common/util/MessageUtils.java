/*
 * Shows short toasts by handing the work to the activity's UI thread; runOnUiThread runs it at
 * once when already on that thread, else queues it.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short messages to the user from any thread.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    /** Shows the string resource as a toast on the activity's UI thread. */
    public static void showMessage(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
