package com.tf.thinkdroid.common.util;

/**
 * A helper class for symbol fonts.
 * 
 *
 */
public final class SymbolFontHelper {

    public static boolean isSymbolFont(String fontName) {
        return (fontName != null &&
                (fontName.equals("Symbol") || fontName.equals("Webdings") ||
                fontName.equals("Wingdings") || fontName.equals("Wingdings 2") ||
                fontName.equals("Wingdings 3")));
    }

    /**
     * Converts the specified text to the private-use Unicode representation.
     */
    public static char[] toPrivateUseChars(char[] textChars, int offset, int count) {
        // The whole array is cloned, so chars outside offset to offset+count come back unchanged.
        char[] out = textChars.clone();
        for (int i = offset; i < offset + count; i++) {
            // OR with 0xf000 moves byte-range codes into U+F000 to U+F0FF. For example, 'A' (0x41)
            // becomes 0xF041.
            out[i] = (char)(0xf000 | (int)textChars[i]);
        }
        return out;
    }
}
