/*
 * Wraps one activity and answers whether it has been destroyed by asking the platform's
 * Activity.isDestroyed; the activity is held for the helper's whole life.
 */
package com.tf.thinkdroid.common.widget.actionbar;

import android.app.Activity;

/**
 * Asks an activity what the platform tells of it since API level 11 and later.
 */
public class ApiLevel11Helper {
    private final Activity activity;

    public ApiLevel11Helper(Activity activity) {
        this.activity = activity;
    }

    /** Whether the activity's final onDestroy has run. */
    public boolean isActivityDestroyed() {
        return activity.isDestroyed();
    }
}
