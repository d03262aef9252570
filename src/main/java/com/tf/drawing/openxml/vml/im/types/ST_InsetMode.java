/*
 * Maps VML inset-mode text to a constant: only the exact, case-sensitive "custom" gives custom,
 * and any other text, null included, gives auto.
 */
package com.tf.drawing.openxml.vml.im.types;

/**
 * Whether a VML text box uses its own insets (o:insetmode): "auto" (the default) or "custom".
 */
public enum ST_InsetMode {
    auto, custom;

    public static ST_InsetMode parse(String text) {
        return "custom".equals(text) ? custom : auto;
    }
}
