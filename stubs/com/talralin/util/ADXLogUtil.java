package com.talralin.util;

import android.util.Log;

/**
 * Stand-in for the ad library's event log (the ad helper library isn't served here): writes each
 * adapter event to the Android log under the tag "ADX".
 */
public final class ADXLogUtil {
    private ADXLogUtil() {
    }

    public static void logEvent(String network, String format, String event) {
        Log.d("ADX", network + " " + format + ": " + event);
    }
}
