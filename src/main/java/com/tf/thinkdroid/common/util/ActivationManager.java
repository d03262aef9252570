/*
 * Wraps the private preferences file "activation", opened from the application context so the
 * object never holds an activity.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The activation state kept in the preferences "activation" (such as the date until which the
 * drive activation lasts, "drive_activate_date").
 */
public final class ActivationManager {

    /**
     * Not assigned here; callers set and read it.
     */
    public static ActivationManager instance;

    public final SharedPreferences preferences;

    public ActivationManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("activation", Context.MODE_PRIVATE);
    }
}
