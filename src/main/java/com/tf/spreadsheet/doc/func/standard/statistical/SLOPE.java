/*
 * Computes the least-squares slope of a line fitted to paired values, taking the second argument
 * as x and the first as y. evaluate collects each argument into its own FormulaSource with the
 * same collector. slope walks both sources in step and keeps only pairs where both entries are
 * numbers. It accumulates n, Σx, Σy, Σx² and Σxy, then returns (nΣxy − ΣxΣy)/(nΣx² − (Σx)²).
 * FunctionException codes become ErrorValues; other failures are logged and reported as error 2.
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

public class SLOPE extends AbstractFunction {
    private static final int[] argumentTypes = { 2,
            2 };
    public SLOPE() {
        minArgs = 1;
        flags = DEFAULT_FLAGS;
        functionIndex = 9;
        resultType = 17;
    }
    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }
    @Override
    protected final Object evaluate(final Workbook book, final Object[] args, final int x,
            final int y, final int rangeType, final int number, final int refType, final byte type,
            final boolean arrayFormulaCellOnly) {
        try {
            ArgCollector argCol = createCollector(book);
            argCol.configure(x, 1073742852, 16777473);
            argCol.setIgnoreErrors(true);
            // Each argument is wrapped in its own one-element array so the two ranges land in
            // separate sources that can be paired entry by entry.
            FormulaSource src1 = FunctionArgs.collectArgumentsWithAlternate(book, x, new Object[] { args[0] },
                    argCol, null);
            FormulaSource src2 = FunctionArgs.collectArgumentsWithAlternate(book, x, new Object[] { args[1] },
                    argCol, null);
            return new Double(slope(src1, src2));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }
    private synchronized static double slope(FormulaSource src1, FormulaSource src2)
            throws FunctionException {
        // An empty range on either side has no pairs to fit and gives error 1.
        if (src1.getRowCount() == 0 || src2.getRowCount() == 0) {
            throw new FunctionException((byte) 1);
        }
        // Ranges of different sizes give error 6; the loop below is driven by vc1 alone and relies
        // on both sources having the same row count.
        if (src1.getRowCount() != src2.getRowCount()) {
            throw new FunctionException((byte) 6);
        }
        double v1;
        double v2;
        double sumSq2x = 0;
        double sumSqXY = 0;
        double sumSqX = 0;
        double sumSqY = 0;
        int count = 0;
        // The cursor names are crossed: vc1 reads the second argument (x) and vc2 the first (y).
        FormulaSource.ValueCursor vc1 = src2.iterator();
        FormulaSource.ValueCursor vc2 = src1.iterator();
        while (vc1.hasNext()) {
            // vc2.hasNext() is called to mirror vc1 before its nextNumber; its result is not
            // checked.
            vc2.hasNext();
            try {
                // When x is not a number, y's entry is still consumed so the next iteration reads
                // matching positions.
                v1 = vc1.nextNumber();
            } catch (SkipException e) {
                try {
                    vc2.nextNumber();
                } catch (SkipException ex) {
                }
                continue;
            }
            try {
                // When y is not a number, the x already read is dropped, so the pair is left out
                // of every sum and of count.
                v2 = vc2.nextNumber();
            } catch (SkipException e) {
                continue;
            }
            sumSq2x += v1 * v1;
            sumSqXY += v1 * v2;
            sumSqX += v1;
            sumSqY += v2;
            count++;
        }
        // The denominator is zero when every counted x is equal, e.g. x = {3, 3}: 2·18 − 6·6 = 0,
        // and also when no pair was counted; both give error 5.
        double denominator = count * sumSq2x - sumSqX * sumSqX;
        if (denominator == 0) {
            throw new FunctionException((byte) 5);
        }
        // Example: x = {1, 2, 3}, y = {2, 4, 6} gives n = 3, Σx = 6, Σx² = 14, Σy = 12, Σxy = 28,
        // so (84 − 72)/(42 − 36) = 2.
        double res = (((double) count) * sumSqXY - sumSqX * sumSqY) / denominator;
        if (Double.isInfinite(res) || Double.isNaN(res)) {
            throw new FunctionException((byte) 5);
        }
        return res;
    }
    @Override
    public final int getCategory() {
        return 1;
    }
    @Override
    public final boolean isVolatile() {
        return false;
    }
    @Override
    public final boolean acceptsArrays() {
        return true;
    }
}
