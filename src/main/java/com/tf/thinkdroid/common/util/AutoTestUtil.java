/*
 * Sends timing broadcasts for automated test runs. setAutoTest turns reporting on and markStart
 * records the start time. notifyState then sends ACTION_STATE with the state code and the
 * milliseconds since that start. reset forgets the start, and clear also turns reporting off.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The hooks of automated runs (a viewer started with the extra auto_test): the viewers report
 * their states (UI ready, document loaded, frame drawn) as broadcasts that a test driver can wait
 * for, with the time since the run's start.
 */
public final class AutoTestUtil {

    /** The broadcast of a state; its extras are state and elapsed (ms). */
    public static final String ACTION_STATE = "com.tf.thinkdroid.autotest.STATE";

    private static boolean autoTest;
    /**
     * Uptime in ms from markStart; 0 means no start has been marked.
     */
    private static long startTime;

    private AutoTestUtil() {
    }

    public static void setAutoTest(boolean enabled) {
        autoTest = enabled;
    }

    public static void markStart() {
        startTime = SystemClock.uptimeMillis();
    }

    public static void reset() {
        startTime = 0;
    }

    public static void clear() {
        reset();
        autoTest = false;
    }

    /** Reports a state (100 first frame, 200 UI ready, 300 loaded, 400 frame drawn). */
    public static void notifyState(Context context, int state) {
        if (!autoTest || context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_STATE);
        intent.putExtra("state", state);
        // Example: markStart at uptime 10000 and a report at 12500 give elapsed 2500; without
        // markStart, elapsed is 0. Uptime is used so that changes to the wall clock do not skew
        // the figure.
        intent.putExtra("elapsed", startTime == 0 ? 0 : SystemClock.uptimeMillis() - startTime);
        context.sendBroadcast(intent);
    }

    public static void onUiInitialized() {
    }

    public static void onDocumentLoaded(Context context) {
        notifyState(context, 300);
    }

    public static void onFrameDrawn(Context context, int state) {
        notifyState(context, state);
    }
}
