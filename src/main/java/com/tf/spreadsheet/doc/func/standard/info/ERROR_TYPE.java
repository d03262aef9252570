/*
 * Resolves its one argument to a value at the formula's cell and, for an ErrorRange, returns its
 * code plus 1 as a number. Unlike the other functions here it has no catch, so a failure in
 * ValueResolver.resolve propagates out of this method.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * ERROR.TYPE(error_val) (the table finds it by this name): the number of an error value, 1 #NULL!,
 * 2 #DIV/0!, 3 #VALUE!, 4 #REF!, 5 #NAME?, 6 #NUM!, 7 #N/A (its code plus 1); #N/A for a value
 * that is no error.
 */
public class ERROR_TYPE extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public ERROR_TYPE() {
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
        Object value = ValueResolver.resolve(book, shtIdx, args[0], row, col);
        // An error here is the argument's value, not a failure, so it is tested with instanceof
        // rather than caught.
        if (value instanceof ErrorRange) {
            return Double.valueOf(((ErrorRange) value).getCode() + 1);
        }
        return new ErrorValue((byte) 6);
    }
}
