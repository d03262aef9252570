/*
 * Only null passes, so empty text, zero and FALSE are not blank.
 */
package com.tf.spreadsheet.doc.func.standard.info;

/**
 * ISBLANK(value): TRUE for a reference to an empty cell (empty text is no blank).
 */
public class ISBLANK extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return value == null;
    }
}
