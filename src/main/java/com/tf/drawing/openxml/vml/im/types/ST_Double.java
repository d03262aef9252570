/*
 * Parses a VML number that is a plain decimal, a 16.16 fixed-point value with a trailing f, or a
 * percentage with a trailing %.
 */
package com.tf.drawing.openxml.vml.im.types;

import org.xml.sax.SAXException;

/**
 * A VML number (ST_Double): a decimal, or a 16.16 fixed-point fraction written with an "f"
 * ("32768f" is 0.5).
 */
public final class ST_Double {

    private ST_Double() {
    }

    /**
     * Every failure, whether null or unparsable text, comes out as a SAXException, so callers
     * handle one exception type.
     */
    public static double parse(String text) throws SAXException {
        if (text == null) {
            throw new SAXException("no number");
        }
        String t = text.trim();
        try {
            if (t.endsWith("f")) {
                return Double.parseDouble(t.substring(0, t.length() - 1)) / 65536.0;
            }
            if (t.endsWith("%")) {
                // "50%" gives 0.5, a fraction rather than a percent.
                return Double.parseDouble(t.substring(0, t.length() - 1)) / 100.0;
            }
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new SAXException("not a number: " + text);
        }
    }
}
