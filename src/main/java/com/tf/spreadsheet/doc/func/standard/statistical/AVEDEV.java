/*
 * Collects every number from the arguments with the workbook's ArgCollector at the formula's
 * position and returns their mean absolute deviation. The static averageDeviation does the
 * arithmetic, using AVERAGE.average for the mean, and other classes in the package can call it.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.AVERAGE;

/**
 * The mean of the absolute deviations of its arguments' numbers (taken as VAR takes them) from
 * their mean.
 */
public class AVEDEV extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public AVEDEV() {
        minArgs = 1;
        functionIndex = 269;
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
            // An error raised during collection or by averageDeviation reaches the
            // FunctionException catch with its own code.
            collector.collect(sheet, args, 0, 0);
            return new Double(averageDeviation(collector.toDoubleArray()));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            // Any other failure is traced to the calc log and returned as error code 2.
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The mean absolute deviation; #NUM! for no values. */
    static double averageDeviation(double[] values) throws FunctionException {
        int n = values.length;
        // Checked first, so the mean and the division by n never run on an empty array.
        if (n == 0) {
            throw new FunctionException((byte) 5);
        }
        // For example {1, 2, 6} has mean 3 and deviations 2, 1 and 3, which sum to 6, giving 2.
        double mean = AVERAGE.average(values);
        double s = 0;
        for (double v : values) {
            s += Math.abs(v - mean);
        }
        return s / n;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
