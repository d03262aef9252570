/*
 * Only Boolean values pass; the numbers 0 and 1 and the texts TRUE and FALSE fail.
 */
package com.tf.spreadsheet.doc.func.standard.info;

/**
 * ISLOGICAL(value): TRUE for TRUE or FALSE.
 */
public class ISLOGICAL extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return value instanceof Boolean;
    }
}
