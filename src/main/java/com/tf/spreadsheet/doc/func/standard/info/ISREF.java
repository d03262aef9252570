/*
 * Looks at the raw argument before any resolving, and tests its class rather than its value.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * ISREF(value): TRUE when the argument is a reference (a #REF! error is none).
 */
public class ISREF extends AbstractFunction {

    private static final int[] argumentTypes = { 3 };

    public ISREF() {
        minArgs = 1;
        maxArgs = 1;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        // && binds before ||, so any AreaList passes, while a CellArea passes only when it is not
        // also an ErrorRange.
        return Boolean.valueOf(args[0] instanceof AreaList || args[0] instanceof CellArea && !(args[0] instanceof ErrorRange));
    }
}
