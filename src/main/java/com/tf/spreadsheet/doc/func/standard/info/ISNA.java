/*
 * Passes only the ErrorRange with code 6, the one ISERR leaves out, so ISERR and ISNA together
 * cover ISERROR.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.formula.ErrorRange;

/**
 * ISNA(value): TRUE for #N/A.
 */
public class ISNA extends ValueTest {

    @Override
    protected final boolean test(Object value) {
        return value instanceof ErrorRange && ((ErrorRange) value).getCode() == 6;
    }
}
