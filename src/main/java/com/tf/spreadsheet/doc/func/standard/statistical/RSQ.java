/*
 * Computes the square of the correlation coefficient of two ranges of equal row count. evaluate
 * collects each argument into its own FormulaSource, using a collector set to the cell position
 * and told to ignore empty cells. rSquared walks both sources in lockstep, builds running sums and
 * squares the resulting coefficient. A FunctionException becomes an ErrorValue with its code; any
 * other Throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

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
 * The RSQ function.
 * Returns the square of the Pearson product moment correlation coefficient through data points.
 * 
 */
public class RSQ extends AbstractFunction {
    private static final int[] ARG_TYPES = { 2, 2 };

    public RSQ() {
        minArgs = 1;
        flags = DEFAULT_FLAGS;

        functionIndex = 9;
        category = 17;
    }

    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow,
            int arrayCol, byte mode, boolean inArray) {
        try {
            // Collect args
            ArgCollector collector = createCollector(wb);
            collector.setPosition(sheet, row, col);
            collector.setIgnoreEmpty(true);
            FormulaSource refs1 = FunctionArgs.collectArgumentsWithAlternate(wb, sheet, new Object[] {args[0]}, collector, null);
            FormulaSource refs2 = FunctionArgs.collectArgumentsWithAlternate(wb, sheet, new Object[] {args[1]}, collector, null);

            return new Double(rSquared(refs1, refs2));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }

    private static double rSquared(FormulaSource argVals1, FormulaSource argVals2) throws FunctionException {
        // Check the number of arguments
        if (argVals1.getRowCount() == 0 || argVals2.getRowCount() == 0) {
            throw new FunctionException((byte) 1);
        }
        // Sources with different row counts give error 6.
        if (argVals1.getRowCount() != argVals2.getRowCount()) {
            throw new FunctionException((byte) 6);
        }
        
        FormulaSource.ValueCursor i1 = argVals1.iterator();
        FormulaSource.ValueCursor i2 = argVals2.iterator();

        // Calculate the correlation
        int n = 0;
        double sum_xy = 0.0, sum_x = 0.0, sum_y = 0.0, sum_x2 = 0.0, sum_y2 = 0.0;

        // The second source drives the loop, and its numbers fill x_i, while the first source
        // supplies y_i. The formula is symmetric in x and y, so the squared result does not depend
        // on this order.
        while (i2.hasNext()) {
            // The result of this call is not used.
            i1.hasNext();

            // If either the x or the y value cannot be parsed, skip the pair.
            double x_i;
            try {
                x_i = i2.nextNumber();
            } catch (SkipException e) {
                // Still consume the paired y value
                try {
                    i1.nextValue();
                } catch (SkipException e2) {
                }
                // Skipping here leaves every sum and n unchanged for this pair.
                continue;
            }

            try {
                // If this value is not numeric, the empty catch below drops the pair without
                // counting it.
                double y_i = i1.nextNumber();

                sum_xy += x_i * y_i;
                sum_x2 += x_i * x_i;
                sum_y2 += y_i * y_i;
                sum_x += x_i;
                sum_y += y_i;

                n++;
            } catch (SkipException e) {
            }
        }

        double corr_short = (double)n * sum_xy - sum_x * sum_y;
        double denom = ((double)n * sum_x2 - sum_x * sum_x) * ((double)n * sum_y2 - sum_y * sum_y);

        // A zero denominator means one set has no spread, or there are fewer than two complete
        // pairs. That case is reported as error 1.
        if (denom == 0.0) {
            throw new FunctionException((byte) 1);
        }
        
        // Return R Squared (correlation ^ 2)
        double r = corr_short / Math.sqrt(denom);
        
        // For example, x = 1,2,3 with y = 3,2,2 give r = −3/sqrt(6·2) ≈ −0.866, so the result is
        // 9/12 = 0.75.
        double res = r * r;
        
        // A non-finite result is reported as error 5.
        if (Double.isInfinite(res) || Double.isNaN(res))
            throw new FunctionException((byte) 5);
        
        return res;
    }

    @Override
    public final boolean acceptsArrays() {
        return false;
    }

    @Override
    public final boolean isVolatile() {
        return true;
    }

    @Override
    public final int getResultType() {
        return 1;
    }

}
