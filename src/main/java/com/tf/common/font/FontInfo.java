/*
 * Immutable record of a font family, the OR of the language group flags it covers, and its CSS
 * generic family; FontManager merges these records by family and CSS family.
 */
package com.tf.common.font;

/**
 * A font family that the documents can use: its name, the language groups it writes (bit flags:
 * 2 Latin, 8 Korean, 0x10 Japanese, 0x20 simplified and 0x40 traditional Chinese ...) and its CSS
 * generic family (ANY_FAMILY when it stands for none in particular).
 */
public final class FontInfo {

    public static final int ANY_FAMILY = 0;

    public final String family;
    public final int languageGroup;
    public final int cssFamily;

    public FontInfo(String family, int languageGroup, int cssFamily) {
        this.family = family;
        this.languageGroup = languageGroup;
        this.cssFamily = cssFamily;
    }

    @Override
    public String toString() {
        // Groups print in hex: Korean plus Japanese (0x8 | 0x10) shows as [18].
        return family + " [" + Integer.toHexString(languageGroup) + "]";
    }
}
