/*
 * Maps font family names to typefaces in one table for the whole process; register and get are
 * synchronized so any thread may use them.
 */
package com.tf.thinkdroid.common.text;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The typefaces that text is drawn with, by family name.
 */
public final class FontRegistry {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private FontRegistry() {
    }

    /** Registers a typeface under a family; an existing one is kept unless replace. */
    public static synchronized void register(String family, Typeface typeface, boolean replace) {
        if (family == null || typeface == null) {
            return;
        }
        // With replace false, the first typeface registered for a family wins. A null family or
        // typeface was already ignored above.
        if (replace || !typefaces.containsKey(family)) {
            typefaces.put(family, typeface);
        }
    }

    /** The typeface of a family, or null. */
    public static synchronized Typeface get(String family) {
        return typefaces.get(family);
    }
}
