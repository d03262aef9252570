/*
 * Returns the largest value by passing the values that AVERAGEA.valuesA gathers to MAX.max. Any
 * FunctionException either call throws becomes its error value, and any other failure is logged
 * and returned as the generic error value.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.MAX;

/**
 * The largest of its arguments as MAX takes them, where TRUE in a range counts 1 and FALSE and
 * text 0.
 */
public class MAXA extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public MAXA() {
        // Only a minimum is set, so the upper argument limit is whatever the base class holds.
        minArgs = 1;
        functionIndex = 362;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            // The cell position goes to valuesA with the arguments; MAX.max only sees the finished
            // double array.
            return new Double(MAX.max(AVERAGEA.valuesA(book, sheet, row, col, args)));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
