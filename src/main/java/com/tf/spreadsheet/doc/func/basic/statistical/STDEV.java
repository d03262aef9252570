/*
 * Evaluates STDEV by collecting its arguments into a FormulaSource and passing it to the public
 * standardDeviation helper. That helper copies the numbers accepted by the source's cursor into an
 * array. It then returns the square root of VAR.variance over them, so the error for fewer than
 * two values comes from VAR. A FunctionException becomes its ErrorValue; other throwables are
 * logged before being reported.
 */
package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The sample standard deviation of its arguments; its helper serves SKEW, KURT and STDEVA.
 */
public class STDEV extends AbstractFunction {

    public STDEV() {
        minArgs = 1;
        functionIndex = 12;
        resultType = 1;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector collector = createCollector(book);
            collector.setPosition(sheet, row, col);
            return new Double(standardDeviation(FunctionArgs.collectArguments(book, sheet, args, collector)));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The sample standard deviation of the values the source takes; #DIV/0! for fewer than two. */
    public static double standardDeviation(FormulaSource source) throws FunctionException {
        // The array is sized for every entry of the source; skipped entries leave its tail unused.
        double[] values = new double[source.size()];
        int n = 0;
        FormulaSource.ValueCursor c = source.iterator();
        while (c.hasNext()) {
            try {
                values[n] = c.nextNumber();
                n++;
            } catch (SkipException e) {
                // left out
            }
        }
        // Trimming to the n numbers actually read keeps the unused slots from entering the
        // variance as zeros.
        double[] used = new double[n];
        System.arraycopy(values, 0, used, 0, n);
        // Values 2, 4, 4, 4, 5, 5, 7, 9 have mean 5 and squared deviations summing to 32, so the
        // variance is 32/7 and the deviation is about 2.138.
        return Math.sqrt(VAR.variance(used));
    }
}
