/*
 * Gives one cleanup step to run before a memory-heavy viewer starts. It only asks for a garbage
 * collection and leaves the activity as it is.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;

/**
 * Frees what a screen holds once it has handed a document to a viewer that needs the memory (the
 * Show viewer).
 */
public final class ActivityCleanup {

    private ActivityCleanup() {
    }

    public static void cleanup(Activity activity) {
        System.gc();
    }
}
