/*
 * Copies a name-to-font map into its own Hashtable once, then answers lookups by resource name;
 * later changes to the source map are not seen.
 */
package com.tf.thinkdroid.pdf.cpdf;

import java.util.Hashtable;
import java.util.Map;

/**
 * The fonts a document names for its forms and annotations (the interactive form's default
 * resources, /DR /Font), by resource name.
 */
public final class FontTable {
    private final Hashtable<String, Object> fonts = new Hashtable<String, Object>();

    /** From a font resource dictionary (a map of names to fonts); empty for null. */
    public static FontTable create(Map<String, Object> resources) {
        FontTable table = new FontTable();
        if (resources != null) {
            for (Map.Entry<String, Object> e : resources.entrySet()) {
                // Hashtable refuses null keys and values, so entries with either are dropped
                // rather than stored.
                if (e.getKey() != null && e.getValue() != null) {
                    table.fonts.put(e.getKey(), e.getValue());
                }
            }
        }
        return table;
    }

    public Object get(String name) {
        return fonts.get(name);
    }

    public int size() {
        return fonts.size();
    }
}
