/*
 * Computes VARA by chaining two helpers: AVERAGEA.valuesA turns the arguments into one array of
 * numbers under the A-function rules for logicals and text, and VAR.variance takes the sample
 * variance of that array.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.VAR;

/**
 * The sample variance of its arguments as VAR takes them, where TRUE in a range counts 1 and FALSE
 * and text 0.
 */
public class VARA extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public VARA() {
        minArgs = 1;
        functionIndex = 367;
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
            // Any FunctionException from either helper becomes its own error value, and other
            // failures are logged and reported as error 2.
            return new Double(VAR.variance(AVERAGEA.valuesA(book, sheet, row, col, args)));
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
