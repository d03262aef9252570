/*
 * Holds the family names in a map keyed by locale and free-form attributes in a public map that
 * callers fill and read directly.
 */
package com.tf.thinkdroid.manager.font;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What is known of a font that was downloaded: its family names by locale and its attributes
 * ("lang": the languages it writes, separated by '|').
 */
public class FontDownloader {

    /**
     * Open to callers; values are untyped, so readers cast them.
     */
    public final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Map<Locale, String> familyNames = new HashMap<Locale, String>();

    public void putFamilyName(Locale locale, String name) {
        familyNames.put(locale, name);
    }

    /** The family name in the locale's language, or null. */
    public String getFamilyName(Locale locale) {
        // Tries the exact locale first, then any stored locale with the same language: asking for
        // en_GB with only en_US stored returns the en_US name. With several matches the HashMap
        // order decides which one wins.
        String name = familyNames.get(locale);
        if (name == null) {
            for (Map.Entry<Locale, String> e : familyNames.entrySet()) {
                if (e.getKey().getLanguage().equals(locale.getLanguage())) {
                    return e.getValue();
                }
            }
        }
        return name;
    }

    public Map<Locale, String> getLocalizedFamilyNames() {
        // Returns the live map, so changes made through it show in later lookups.
        return familyNames;
    }

    @Override
    public String toString() {
        return "FontDownloader" + familyNames;
    }
}
