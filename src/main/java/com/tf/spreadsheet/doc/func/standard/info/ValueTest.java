/*
 * Shares the one-argument setup and evaluation of the IS functions. evaluate resolves the argument
 * at the formula's cell, hands it to the subclass's test and wraps the answer as a Boolean.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * The IS functions: TRUE when their one value (a reference read at its cell) is of the kind that
 * each tests for. An error value is tested as any other value: the evaluator hands it over.
 */
public abstract class ValueTest extends AbstractFunction {

    /**
     * One argument of type code 1, shared by every subclass because getArgTypes is final.
     */
    private static final int[] argumentTypes = { 1 };

    protected ValueTest() {
        minArgs = 1;
        maxArgs = 1;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    /** Whether the value (Double, String, Boolean, ErrorRange, or null for a blank cell) is of the kind. */
    protected abstract boolean test(Object value);

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        // Subclasses only decide the kind; they never see the reference itself or the formula's
        // position.
        return Boolean.valueOf(test(ValueResolver.resolve(book, shtIdx, args[0], row, col)));
    }
}
