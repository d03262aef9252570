/*
 * Evaluates T by resolving its single argument to a value and keeping it only when it is text or
 * an error range; it has no error handling of its own.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * T(value): the value if it is text, an error value as it is, else empty text.
 */
public class T extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public T() {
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
        // A reference is resolved to the referenced cell's value at this formula's position.
        Object value = ValueResolver.resolve(book, shtIdx, args[0], row, col);
        // Numbers, booleans, blanks and null all give empty text.
        return value instanceof String || value instanceof ErrorRange ? value : "";
    }
}
