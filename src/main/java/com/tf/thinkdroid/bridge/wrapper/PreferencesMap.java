/*
 * Reads a string and a boolean preference lazily and keeps them in static fields, so later calls
 * skip the read.
 */
package com.tf.thinkdroid.bridge.wrapper;

import com.tf.thinkdroid.common.util.BooleanPreference;
import com.tf.thinkdroid.common.util.StringPreference;

/**
 * Caches values read from the preferences.
 */
public final class PreferencesMap {

    private static String cachedValue;
    private static Boolean cachedFlag;

    public static String getCachedValue() {
        // If the read yields null, the field stays null and the preference is read again on the
        // next call.
        if (cachedValue == null) {
            cachedValue = StringPreference.read();
        }

        return cachedValue;
    }

    public static boolean getCachedFlag() {
        if (cachedFlag == null) {
            cachedFlag = new Boolean(BooleanPreference.read());
        }

        return cachedFlag;
    }
}
