/*
 * Reads VML booleans into one of four constants that remember which spelling was used, and folds
 * them back to a Java boolean through toBoolean.
 */
package com.tf.drawing.openxml.vml.im.types;

import org.xml.sax.SAXException;

/**
 * A VML boolean (ST_TrueFalse): "t", "true", "f" or "false".
 */
public enum ST_TrueFalse {
    t, f, TRUE, FALSE;

    public final boolean toBoolean() {
        return this == t || this == TRUE;
    }

    /**
     * @throws SAXException for any other text
     */
    public static ST_TrueFalse parse(String text) throws SAXException {
        // Null counts as empty text and surrounding spaces are dropped, so " T " gives t; every
        // spelling is matched ignoring case.
        String v = text == null ? "" : text.trim();
        if (v.equalsIgnoreCase("t")) {
            return t;
        }
        if (v.equalsIgnoreCase("true")) {
            return TRUE;
        }
        if (v.equalsIgnoreCase("f")) {
            return f;
        }
        if (v.equalsIgnoreCase("false")) {
            return FALSE;
        }
        // Empty text, null included, ends up here and is reported with the text as it was given.
        throw new SAXException("not a VML boolean: " + text);
    }
}
