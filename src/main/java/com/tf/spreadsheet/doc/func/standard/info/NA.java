/*
 * Returns a new error value on every call and reads no arguments; a maxArgs of 0 lets the formula
 * take none.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * NA(): the error value #N/A.
 */
public class NA extends AbstractFunction {

    public NA() {
        resultType = 1;
        maxArgs = 0;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        // A fresh ErrorValue is built for each evaluation rather than shared.
        return new ErrorValue((byte) 6);
    }
}
