/*
 * Posts work to an activity's UI thread, or skips it when the activity is null or finishing.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;

/**
 * Runs work on a screen's UI thread while the screen is alive.
 */
public final class ActivityRunner {

    private ActivityRunner() {
    }

    /** Runs r on the activity's UI thread (at once when called there); nothing once it is finishing. */
    public static void run(final Activity activity, final Runnable r) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because a posted runnable can run later, after the activity has
                // begun finishing.
                if (!activity.isFinishing()) {
                    r.run();
                }
            }
        });
    }
}
