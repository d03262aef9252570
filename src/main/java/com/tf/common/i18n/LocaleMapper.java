/*
 * Holds a fixed table from LCID numbers to locales, filled once in the static block before any
 * lookup can run. Lookups match the exact id only. Ids not in the table, including other regions
 * of a listed language, return null rather than a nearby locale.
 */
package com.tf.common.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The locale of a Windows language id (LCID), as documents give the language of their text.
 */
public final class LocaleMapper {

    /**
     * Written only during class initialization through the private put, so the map is not changed
     * afterwards.
     */
    private static final Map<Integer, Locale> locales = new HashMap<Integer, Locale>();

    static {
        put(0x0409, "en", "US");
        put(0x0809, "en", "GB");
        put(0x0412, "ko", "KR");
        put(0x0411, "ja", "JP");
        put(0x0804, "zh", "CN");
        put(0x0404, "zh", "TW");
        put(0x0c04, "zh", "HK");
        put(0x0407, "de", "DE");
        put(0x040c, "fr", "FR");
        put(0x0c0a, "es", "ES");
        put(0x0410, "it", "IT");
        put(0x0416, "pt", "BR");
        put(0x0419, "ru", "RU");
        put(0x0413, "nl", "NL");
        put(0x041d, "sv", "SE");
        put(0x0415, "pl", "PL");
        put(0x041f, "tr", "TR");
        put(0x0401, "ar", "SA");
        // Hebrew is stored under the code iw, so this locale's language reads iw.
        put(0x040d, "iw", "IL");
        put(0x041e, "th", "TH");
        put(0x042a, "vi", "VN");
    }

    private LocaleMapper() {
    }

    private static void put(int lcid, String language, String country) {
        locales.put(Integer.valueOf(lcid), new Locale(language, country));
    }

    /** The locale of the id, or null for an id that is not known. */
    public static Locale localeOf(int lcid) {
        // e.g. localeOf(0x0412) gives ko_KR; any unlisted id gives null.
        return locales.get(Integer.valueOf(lcid));
    }
}
