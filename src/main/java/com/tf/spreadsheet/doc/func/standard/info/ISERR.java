/*
 * Every ErrorRange passes except the one with code 6, which ERROR.TYPE reports as 7, #N/A.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.formula.ErrorRange;

/**
 * ISERR(value): TRUE for an error value other than #N/A.
 */
public class ISERR extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return value instanceof ErrorRange && ((ErrorRange) value).getCode() != 6;
    }
}
