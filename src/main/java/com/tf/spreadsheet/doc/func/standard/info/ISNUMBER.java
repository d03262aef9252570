/*
 * Any Number passes; numeric text such as "12" is a String and fails.
 */
package com.tf.spreadsheet.doc.func.standard.info;

/**
 * ISNUMBER(value): TRUE for a number (dates and times are numbers).
 */
public class ISNUMBER extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return value instanceof Number;
    }
}
