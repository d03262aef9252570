/*
 * Evaluates MIN by having an ArgCollector, placed at the formula's position, gather the arguments
 * into a double array, which the public min helper then scans. A FunctionException raised during
 * collection comes back as its ErrorValue. Any other throwable is logged and reported as error
 * code 2. min is static so that other functions can reuse the same scan.
 */
package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The smallest of its arguments (numbers, numbers in ranges; TRUE and numeric text typed as
 * arguments); 0 when there is no number. Its helper serves MINA.
 */
public class MIN extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public MIN() {
        minArgs = 1;
        functionIndex = 6;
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
            ArgCollector collector = createCollector(book);
            collector.setPosition(sheet, row, col);
            collector.collect(sheet, args, 0, 0);
            return new Double(min(collector.toDoubleArray()));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The smallest value; 0 for none. */
    public static double min(double[] values) {
        // Without this check there would be no first element to start the scan from.
        if (values.length == 0) {
            return 0;
        }
        // Starting from the first value instead of a constant keeps all-positive input correct:
        // (3, 8) gives 3.
        double m = values[0];
        for (double v : values) {
            // Math.min returns NaN if either operand is NaN and ranks -0.0 below 0.0.
            m = Math.min(m, v);
        }
        return m;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
