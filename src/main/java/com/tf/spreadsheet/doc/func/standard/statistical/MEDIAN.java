/*
 * Gathers its arguments' numbers with the function's collector and reduces them with the static
 * median helper. The helper is package-visible, so other functions can take a median of an array
 * they have already built.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The middle of its arguments' numbers (taken as VAR takes them), the mean of the two middle ones
 * for an even count.
 */
public class MEDIAN extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public MEDIAN() {
        minArgs = 1;
        functionIndex = 227;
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
            // The position is set before collect, so that arguments resolve relative to the
            // evaluating cell.
            collector.setPosition(sheet, row, col);
            collector.collect(sheet, args, 0, 0);
            return new Double(median(collector.toDoubleArray()));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The median; #NUM! for no values. */
    static double median(double[] values) throws FunctionException {
        int n = values.length;
        if (n == 0) {
            throw new FunctionException((byte) 5);
        }
        // The returned array is the one indexed below. Example: {3, 1, 2, 4} sorts to {1, 2, 3,
        // 4}; n = 4 is even, so the result is (2 + 3) / 2 = 2.5, while {3, 1, 2} gives s[1] = 2.
        double[] s = ArraySorter.sort(values);
        return n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
