/*
 * Holds one static FontInfoUtils that the hosting program installs through setFontInfoUtils; a
 * later call replaces the earlier instance.
 */
package com.tf.common.font;

/**
 * The platform's font information, set once by the program that hosts the document filters (the
 * document service sets the Android one), as FontManager is.
 */
public abstract class FontInfoUtils {
    private static FontInfoUtils instance;

    public static void setFontInfoUtils(FontInfoUtils utils) {
        instance = utils;
    }
}
