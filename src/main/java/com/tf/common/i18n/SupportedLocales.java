/*
 * Keeps a fixed, ordered array of eleven locales and finds a locale's position by linear search.
 * The index depends on this order, so reordering or inserting entries changes the index callers
 * get.
 */
package com.tf.common.i18n;

import java.util.Locale;

/**
 * The locales whose text handling (fonts, line breaking) the documents support.
 */
public final class SupportedLocales {

    private static final Locale[] LOCALES = {
        Locale.US, Locale.UK, Locale.KOREA, Locale.JAPAN, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
        Locale.GERMANY, Locale.FRANCE, Locale.ITALY, new Locale("es", "ES"), new Locale("ru", "RU") };

    private SupportedLocales() {
    }

    /** The index of the locale among the supported ones (matched by language and country), or -1. */
    public static int indexOf(Locale locale) {
        // Variants and scripts are ignored, and a language alone does not match, e.g. en_US gives
        // 0 and ko_KR gives 2, but plain en gives -1.
        for (int i = 0; i < LOCALES.length; i++) {
            if (LOCALES[i].getLanguage().equals(locale.getLanguage())
                    && LOCALES[i].getCountry().equals(locale.getCountry())) {
                return i;
            }
        }
        return -1;
    }
}
