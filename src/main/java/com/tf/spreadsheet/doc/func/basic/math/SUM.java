/*
 * Evaluates SUM by collecting its arguments into a FormulaSource with
 * FunctionArgs.collectArguments and adding the numbers that the source's cursor yields. The public
 * static helpers serve other functions. One sums a plain array. One sums a source and records how
 * many values counted. sumPairs walks two sources in lockstep. A value the cursor rejects signals
 * SkipException and is passed over without ending the loop. Failures become ErrorValue results,
 * and unexpected throwables are logged first.
 */
package com.tf.spreadsheet.doc.func.basic.math;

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
 * Adds its arguments (numbers, numbers in ranges; TRUE and numeric text typed as arguments).
 * Its sums are also the helpers of the statistical functions.
 */
public class SUM extends AbstractFunction {

    public SUM() {
        minArgs = 1;
        functionIndex = 4;
        resultType = 1;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector collector = createCollector(book);
            collector.setPosition(sheet, row, col);
            FormulaSource source = FunctionArgs.collectArguments(book, sheet, args, collector);
            return new Double(sum(source));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * A plain left-to-right total; an empty array gives 0.
     */
    public static double sum(double[] values) {
        double s = 0;
        for (double v : values) {
            s += v;
        }
        return s;
    }

    /** The sum of the values the source's converter takes; the source's count becomes theirs. */
    public static double sum(FormulaSource source) {
        double s = 0;
        int n = 0;
        FormulaSource.ValueCursor c = source.iterator();
        while (c.hasNext()) {
            try {
                // n counts only the values that were actually added.
                s += c.nextNumber();
                n++;
            } catch (SkipException e) {
                // left out
            }
        }
        // Overwrites the source's row count with the number of values added; 5 entries with 2
        // skipped record 3.
        source.setRowCount(n);
        return s;
    }

    /**
     * Sums two sources read side by side, over the pairs where both values count: out[0] the
     * first's sum, out[1] the second's. Returns the number of pairs.
     */
    public static int sumPairs(FormulaSource xs, FormulaSource ys, double[] out) {
        out[0] = 0;
        out[1] = 0;
        int n = 0;
        FormulaSource.ValueCursor cx = xs.iterator();
        FormulaSource.ValueCursor cy = ys.iterator();
        while (cx.hasNext() && cy.hasNext()) {
            double x;
            double y;
            try {
                x = cx.nextNumber();
            } catch (SkipException e) {
                try {
                    // Reads the second value too, so both cursors stay at the same position; that
                    // value is discarded.
                    cy.nextNumber();
                } catch (SkipException e2) {
                    // both left out
                }
                continue;
            }
            try {
                y = cy.nextNumber();
            } catch (SkipException e) {
                // x has already been read, so the whole pair is dropped.
                continue;
            }
            out[0] += x;
            out[1] += y;
            n++;
        }
        // Stops at the end of the shorter source. For example, xs (1, skip, 3) with ys (10, 20,
        // skip) give one pair, out = {1, 10}, and a return of 1.
        return n;
    }
}
