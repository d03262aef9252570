/*
 * The constructor sets resultType to 1 and maxArgs to 0, and evaluate ignores all of its
 * parameters and always returns Boolean.FALSE.
 */
package com.tf.spreadsheet.doc.func.basic.logical;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * FALSE(): the logical value FALSE.
 */
public class FALSE extends AbstractFunction {

    public FALSE() {
        resultType = 1;
        maxArgs = 0;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        return Boolean.FALSE;
    }
}
