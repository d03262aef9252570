/*
 * Turns the default locale into the Windows language id used to choose which localized font name
 * to list. It also holds a font name map that can be set from outside.
 */
package com.tf.common.font;

import com.tf.common.util.algo.SparseArray;

import java.util.Locale;

/**
 * Maps the default locale to the Windows language id whose font names are shown, and keeps the
 * names of the font being read.
 */
public final class AndroidFontMappingTable {

    private static SparseArray<AndroidFontAnalyzer.FontName> fontNameMap;

    private AndroidFontMappingTable() {
    }

    public static synchronized void setFontNameMap(SparseArray<AndroidFontAnalyzer.FontName> map) {
        fontNameMap = map;
    }

    /** The Windows language id of the default locale (1033, English, for the others). */
    public static int getLanguageID() {
        // Only the language and, for Chinese, the country are checked. For example, zh_TW gives
        // 1028, zh_HK gives 3076, zh_CN or a bare zh gives 2052, and any language not listed gives
        // 1033.
        Locale l = Locale.getDefault();
        String lang = l.getLanguage();
        if ("ko".equals(lang)) {
            return 1042;
        }
        if ("ja".equals(lang)) {
            return 1041;
        }
        if ("zh".equals(lang)) {
            String c = l.getCountry();
            return "TW".equals(c) ? 1028 : "HK".equals(c) ? 3076 : 2052;
        }
        if ("de".equals(lang)) {
            return 1031;
        }
        if ("fr".equals(lang)) {
            return 1036;
        }
        if ("es".equals(lang)) {
            return 3082;
        }
        if ("ru".equals(lang)) {
            return 1049;
        }
        return 1033;
    }
}
