/*
 * Keeps a process-wide list of FontInfo entries and an installed manager, both static, and picks a
 * presentation's default font from a locale. addFontInfo merges entries by family and CSS family
 * under the class lock. The default-font lookups depend only on the locale they are given.
 */
package com.tf.common.font;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fonts that the documents can use, and the default fonts by language.
 */
public class FontManager {

    private static FontManager fontManager;
    /**
     * Shared by every caller and changed only under the class lock, in addFontInfo.
     */
    private static final List<FontInfo> fontInfos = new ArrayList<FontInfo>();

    public static synchronized void setFontManager(FontManager manager) {
        fontManager = manager;
    }

    /** Adds a family; a family added again for the same CSS family is replaced. */
    public static synchronized void addFontInfo(String family, int languageGroup, int cssFamily) {
        for (int i = 0; i < fontInfos.size(); i++) {
            FontInfo f = fontInfos.get(i);
            // A match needs the same family and the same CSS family. The groups are ORed together,
            // so adding Arial with 2 and then with 8 leaves one entry with 0xA.
            if (f.family.equals(family) && f.cssFamily == cssFamily) {
                // FontInfo is immutable, so the merged entry replaces the old one at the same
                // position.
                fontInfos.set(i, new FontInfo(family, languageGroup | f.languageGroup, cssFamily));
                return;
            }
        }
        fontInfos.add(new FontInfo(family, languageGroup, cssFamily));
    }

    /** The font that new text of a presentation gets in the default locale. */
    public static String getDefaultFontNameForShow() {
        return getDefaultFontNameForShow(Locale.getDefault());
    }

    /** The font that new text of a presentation gets in the given locale. */
    public static String getDefaultFontNameForShow(Locale locale) {
        // A null locale counts as an empty language and falls through to Arial.
        String lang = locale == null ? "" : locale.getLanguage();
        if ("ko".equals(lang)) {
            return "Malgun Gothic";
        }
        if ("ja".equals(lang)) {
            return "MS PGothic";
        }
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            // Taiwan and Hong Kong get the traditional Chinese font; every other Chinese locale
            // gets the simplified one.
            return "TW".equals(country) || "HK".equals(country) ? "PMingLiU" : "SimSun";
        }
        return "Arial";
    }
}
