/*
 * Tests whether the value resolved by ValueTest is a Java String.
 */
package com.tf.spreadsheet.doc.func.standard.info;

/**
 * ISTEXT(value): TRUE for text.
 */
public class ISTEXT extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return value instanceof String;
    }
}
