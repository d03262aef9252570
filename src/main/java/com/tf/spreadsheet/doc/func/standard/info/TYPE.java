/*
 * Maps one argument to a numeric kind code. An array argument is caught before resolving, and any
 * other argument is resolved at the formula's cell and classified by its Java type.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * TYPE(value): the kind of the value: 1 a number (or a blank cell), 2 text, 4 a logical value, 16
 * an error value, 64 an array.
 */
public class TYPE extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public TYPE() {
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
        // Checked on the raw argument before ValueResolver runs, so an array is recognized as a
        // whole.
        if (args[0] instanceof Object[][]) {
            return Double.valueOf(64);
        }
        Object value = ValueResolver.resolve(book, shtIdx, args[0], row, col);
        // Anything that is not a String, Boolean or ErrorRange falls to 1, so a Double and a null
        // from a blank cell both give 1; for example TRUE gives 4 and text gives 2.
        int type = value instanceof String ? 2 : value instanceof Boolean ? 4 : value instanceof ErrorRange ? 16 : 1;
        return Double.valueOf(type);
    }
}
