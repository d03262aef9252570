/*
 * Finds whether a named secondary process of this app is alive by scanning the running processes.
 */
package com.tf.thinkdroid.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether a viewer instance ("calc", "calc2", "show" ...) of this application is running: a viewer
 * instance runs in the process "&lt;package&gt;:&lt;instance&gt;".
 */
public final class AppInstanceChecker {

    private AppInstanceChecker() {
    }

    public static boolean isRunning(Context context, String instance) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity manager or no process list, the instance is taken as not running.
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Example: package com.example.app and instance "calc" give com.example.app:calc. Only an
        // exact match counts, so "calc" does not match a process ending in ":calc2".
        String name = context.getPackageName() + ":" + instance;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (name.equals(p.processName)) {
                return true;
            }
        }
        return false;
    }
}
