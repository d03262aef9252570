/*
 * Passes everything but a String, so null, numbers, Booleans and error values all give TRUE.
 */
package com.tf.spreadsheet.doc.func.standard.info;

/**
 * ISNONTEXT(value): TRUE for anything but text (a blank cell too).
 */
public class ISNONTEXT extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return !(value instanceof String);
    }
}
