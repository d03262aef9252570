/*
 * Every ErrorRange passes whatever its code, #N/A included; any other value, null too, fails.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.formula.ErrorRange;

/**
 * ISERROR(value): TRUE for any error value.
 */
public class ISERROR extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return value instanceof ErrorRange;
    }
}
