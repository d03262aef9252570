/*
 * Computes the Pearson correlation coefficient of two ranges of equal row count for a formula
 * cell. evaluate gathers each argument into its own FormulaSource through one shared collector,
 * which is set to the cell position and told to ignore empty cells. It then passes both sources to
 * correlation, which walks them in lockstep and builds the result from running sums. A
 * FunctionException becomes an ErrorValue with its code; any other Throwable is logged and becomes
 * error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The PEARSON function.
 * Returns the pearson product moment correlation coefficient.
 * 
 */
public class PEARSON extends AbstractFunction {
    private static final int[] ARG_TYPES = { 2, 2 };

    public PEARSON() {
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
            
            // Each argument is wrapped in its own one-element array, so the two ranges come back
            // as separate sources rather than one merged list.
            FormulaSource refs1 = FunctionArgs.collectArgumentsWithAlternate(wb, sheet, new Object[] {args[0]}, collector, null);
            FormulaSource refs2 = FunctionArgs.collectArgumentsWithAlternate(wb, sheet, new Object[] {args[1]}, collector, null);

            return new Double(correlation(refs1, refs2));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * Sources whose row counts differ are rejected with error 6. Pairs are read in order, and a
     * pair is skipped when either member is not a number, so n counts only complete numeric pairs.
     * The result is (n·Σxy − Σx·Σy) / sqrt((n·Σx² − (Σx)²)·(n·Σy² − (Σy)²)). For example, x =
     * 1,2,3 and y = 2,4,6 give 12 / sqrt(6·24) = 1.
     */
    private static synchronized double correlation(FormulaSource argVals1, FormulaSource argVals2)
            throws FunctionException {
        // Check the number of arguments
        if (argVals1.getRowCount() != argVals2.getRowCount()) {
            throw new FunctionException((byte) 6);
        }
        
        FormulaSource.ValueCursor i1 = argVals1.iterator();
        FormulaSource.ValueCursor i2 = argVals2.iterator();

        // Calculate the correlation
        int n = 0;
        double sum_xy = 0.0, sum_x = 0.0, sum_y = 0.0, sum_x2 = 0.0, sum_y2 = 0.0;
       
        while (i1.hasNext()) {
            // The result of this call is not used, so the number of steps is set by the first
            // source alone.
            i2.hasNext();

            // If either the x or the y value cannot be parsed, skip the pair.
            double x_i;
            try {
                x_i = i1.nextNumber();
            } catch (SkipException e) {
                // Still consume the paired y value
                try {
                    i2.nextValue();
                } catch (SkipException e2) {
                }
                // Skipping here leaves every sum and n unchanged for this pair.
                continue;
            }

            try {
                // If y is not numeric, the empty catch below drops the pair; x has already been
                // read, so both cursors have moved past it.
                double y_i = i2.nextNumber();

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

        // The denominator is zero when either set has no spread, or when there are fewer than two
        // complete pairs (n = 0 or 1 makes each factor 0). That case is reported as error 1
        // instead of dividing.
        if (denom == 0.0) {
            throw new FunctionException((byte) 1);
        }

        double r = corr_short / Math.sqrt(denom);
        
        return r;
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
