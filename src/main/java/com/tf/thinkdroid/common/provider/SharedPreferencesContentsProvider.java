/*
 * Reads a string setting from a named private preferences file, returning defValue when the key is
 * absent.
 */
package com.tf.thinkdroid.common.provider;

import android.content.Context;

/**
 * Settings kept in named preference files and read by name.
 */
public final class SharedPreferencesContentsProvider {

    private SharedPreferencesContentsProvider() {
    }

    public static String getString(Context context, String prefsName, String key, String defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
