/*
 * Evaluates VAR by collecting its arguments into a double array with an ArgCollector and passing
 * them to variance, which divides squaredDeviations by n - 1. Both helpers are public and static:
 * STDEV reuses variance, and other callers can use the raw sum of squares. A FunctionException
 * becomes its ErrorValue; other throwables are logged before being reported.
 */
package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The sample variance of its arguments; its variance helper serves DVAR.
 */
public class VAR extends AbstractFunction {

    public VAR() {
        minArgs = 1;
        functionIndex = 46;
        resultType = 1;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector collector = createCollector(book);
            collector.setPosition(sheet, row, col);
            collector.collect(sheet, args, 0, 0);
            return new Double(variance(collector.toDoubleArray()));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The sample variance (divided by n - 1); #DIV/0! for fewer than two values. */
    public static double variance(double[] values) throws FunctionException {
        int n = values.length;
        // This check guards the n - 1 divisor, which would be zero for a single value.
        if (n < 2) {
            throw new FunctionException((byte) 1);
        }
        return squaredDeviations(values) / (n - 1);
    }

    /** The sum of the squared deviations from the mean. */
    public static double squaredDeviations(double[] values) {
        double mean = 0;
        for (double v : values) {
            mean += v;
        }
        // An empty array gives NaN here (0.0 / 0); variance never passes one in.
        mean /= values.length;
        double s = 0;
        for (double v : values) {
            // Works in two passes, the mean first and then the squared deviations: values 1, 2, 3
            // give mean 2 and a sum of 2, so variance returns 1.
            s += (v - mean) * (v - mean);
        }
        return s;
    }
}
