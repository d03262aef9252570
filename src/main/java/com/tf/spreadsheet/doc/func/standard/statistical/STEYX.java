/*
 * Computes the standard error of y predicted from x in a linear regression, with the first
 * argument as known y and the second as known x. evaluate collects each argument into its own
 * FormulaSource and rejects ranges of different sizes. standardError takes n and the plain sums
 * from SUM.sumPairs and the squared sums from SUMSQ.sumOfSquaresOfTwoRanges, then walks both
 * sources itself for Σxy. It returns sqrt((nΣy² − (Σy)² − (nΣxy − ΣxΣy)²/(nΣx² − (Σx)²)) / (n(n −
 * 2))).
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
import com.tf.spreadsheet.doc.func.basic.math.SUM;
import com.tf.spreadsheet.doc.func.standard.math.SUMSQ;

public class STEYX extends AbstractFunction {

    private static final int[] argumentTypes = { 2,
            2 };

    public STEYX() {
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

            FormulaSource src1 = FunctionArgs.collectArguments(book, x, new Object[] { args[0] },
                    argCol);
            FormulaSource src2 = FunctionArgs.collectArguments(book, x, new Object[] { args[1] },
                    argCol);

            // Different sizes give error 6 before any sums are taken.
            if (src1.getRowCount() != src2.getRowCount()) {
                return new ErrorValue((byte) 6);
            }
            // src1 is passed as knownY and src2 as knownX, so the parameter order is y then x.
            double res = standardError(src1, src2);
            return new Double(res);

        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    private synchronized static double standardError(final FormulaSource knownY,
            final FormulaSource knownX) throws FunctionException {
        int count;
        double[] sumXY = new double[2];
        count = SUM.sumPairs(knownX, knownY, sumXY);
        // The divisor n(n − 2) needs at least three pairs, so two or fewer is error 1.
        if (count == 0 || count <= 2) {
            throw new FunctionException((byte) 1);
        }

        double[] sumXXYY = new double[2];
        SUMSQ.sumOfSquaresOfTwoRanges(knownX, knownY, sumXXYY);
        
        double sumXt = 0.0;
        FormulaSource.ValueCursor vc1 = knownX.iterator();
        FormulaSource.ValueCursor vc2 = knownY.iterator();
        
        // A non-number x still consumes y's entry to keep positions aligned, and a non-number y
        // drops that pair's product from Σxy.
        while (vc1.hasNext()) {
            vc2.hasNext();
            double v1;
            try {
                v1 = vc1.nextNumber();
            } catch (SkipException e) {
                try {
                    vc2.nextNumber();
                } catch (SkipException ex) {
                }
                continue;
            }
            try {
                sumXt += v1 * vc2.nextNumber();
            } catch (SkipException e) {
            }
        }
        
        double yPart = count * sumXXYY[1] - (sumXY[1] * sumXY[1]);
        // A spread of x below 1e-6 in absolute terms, such as all-equal x values, would make the
        // division below blow up, so it is error 1.
        if (Math.abs(count * sumXXYY[0] - (sumXY[0] * sumXY[0])) < 1e-6) {
            throw new FunctionException((byte) 1);
        }
        
        // Example: x = {1, 2, 3}, y = {1, 2, 4}: n = 3, Σx = 6, Σx² = 14, Σy = 7, Σy² = 21, Σxy =
        // 17; yPart = 14, the x term is 42 − 36 = 6, (51 − 42)²/6 = 13.5, so (14 − 13.5)/3 ≈ 0.167
        // and the result is about 0.408.
        double res = yPart - Math.pow(count * sumXt - sumXY[0] * sumXY[1], 2.0) / (count * sumXXYY[0] - sumXY[0] * sumXY[0]);
        res *= 1.0 / (count * (count - 2));
        res = Math.sqrt(res);
        // A negative value under the square root yields NaN and is reported as error 5.
        if (Double.isNaN(res) || Double.isInfinite(res)) {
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
