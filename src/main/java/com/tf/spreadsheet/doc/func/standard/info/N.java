/*
 * Converts one argument, resolved at the formula's cell, to the number N returns, passing numbers
 * and error values through unchanged.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * N(value): a number as it is (a date is its serial number), TRUE as 1, an error value as it is,
 * anything else (text, FALSE, a blank) as 0.
 */
public class N extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public N() {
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
        // A reference is read through ValueResolver at the formula's sheet, row and column before
        // it is tested.
        Object value = ValueResolver.resolve(book, shtIdx, args[0], row, col);
        if (value instanceof Number || value instanceof ErrorRange) {
            return value;
        }
        // Only Boolean TRUE gives 1; null for a blank, FALSE and text all fail the equals test and
        // give 0, returned as a Double like the number case.
        return Double.valueOf(Boolean.TRUE.equals(value) ? 1 : 0);
    }
}
