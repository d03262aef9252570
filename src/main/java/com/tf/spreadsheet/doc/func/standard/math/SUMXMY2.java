/*
 * Collects each of the two arguments separately through one configured ArgCollector and checks
 * that the collections have the same row count. It then walks both cursors in step, adding the
 * squared difference of each pair in which both values read as numbers. A skipped value drops its
 * partner too, so positions stay aligned. Errors come back as an ErrorValue, and unexpected
 * failures are logged and returned as code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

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
 * Sums the squares of the differences of the values that stand at the same place in two ranges or
 * arrays, as SUMX2MY2 reads them: #N/A when they hold different counts of values, #DIV/0! when no
 * pair holds two numbers.
 */
public class SUMXMY2 extends AbstractFunction {

    private static final int[] argTypes = {2, 2};

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    public SUMXMY2() {
        argMode = 1;
        minArgs = 2;
        maxArgs = 2;
        resultType = 1;
        flags = 0x11;
    }

    /**
     * Returning true here, together with isScalarOnly returning false, lets whole ranges and
     * arrays reach evaluate.
     */
    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    public final boolean isScalarOnly() {
        return false;
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector coll = createCollector(wb);
            // One collector, configured once with the formula's sheet and its flag values, serves
            // both arguments.
            coll.configure(sheet, 1073742852, 16777473);
            // Each argument is wrapped in its own one-element array, so the two collections stay
            // separate.
            FormulaSource xs = FunctionArgs.collectArguments(wb, sheet, new Object[] {args[0]}, coll);
            FormulaSource ys = FunctionArgs.collectArguments(wb, sheet, new Object[] {args[1]}, coll);
            // Only the row counts are compared before pairing.
            if (xs.getRowCount() != ys.getRowCount()) {
                throw new FunctionException((byte) 6);
            }
            double sum = 0;
            int count = 0;
            FormulaSource.ValueCursor cx = xs.iterator();
            FormulaSource.ValueCursor cy = ys.iterator();
            // The loop ends as soon as either cursor runs out.
            while (cx.hasNext() && cy.hasNext()) {
                double x;
                try {
                    x = cx.nextNumber();
                } catch (SkipException e) {
                    // the pair's other value is passed over too
                    try {
                        // The partner is consumed as well, so the next pass pairs the next x with
                        // the next y.
                        cy.nextNumber();
                    } catch (SkipException e2) {
                        // both left out
                    }
                    continue;
                }
                try {
                    // If the y is skipped, the x has already been consumed, so the whole pair is
                    // dropped. For example x {1, 3, 5} and y {2, skipped, 7} give (1-2)^2 +
                    // (5-7)^2 = 5, with count 2.
                    double d = x - cy.nextNumber();
                    sum += d * d;
                    count++;
                } catch (SkipException e) {
                    // left out with its pair
                }
            }
            // No usable pair leaves count at 0, which is reported as the error the class comment
            // names rather than a sum of 0.
            if (count == 0) {
                throw new FunctionException((byte) 1);
            }
            return new Double(sum);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
}
