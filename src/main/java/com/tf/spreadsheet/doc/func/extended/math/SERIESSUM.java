/*
 * Sums a power series a1·x^n + a2·x^(n+m) + a3·x^(n+2m) + … whose coefficients come from the
 * fourth argument. evaluate converts x, n and m to doubles, collects args[3] on its own with an
 * ArgCollector that does not ignore errors, and passes all four to seriesSum, which iterates over
 * the coefficients once. FunctionException codes become ErrorValues; other throwables are logged
 * and become error code 2.
 */
package com.tf.spreadsheet.doc.func.extended.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

public class SERIESSUM extends AbstractFunction {
    private static final int[] argTypes = { 3, 3, 3, 3 };

    public SERIESSUM() {
        helpId = 81;
        functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return SERIESSUM.argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(bookIdx, sheetIdx, status);

            double x = eval.toDouble(args[0]);
            double n = eval.toDouble(args[1]);
            double m = eval.toDouble(args[2]);

            ArgCollector collector = createCollector(book);
            collector.configure(bookIdx, 0, 0);
            collector.setIgnoreErrors(false);
            // Wrapping args[3] in a new one-element array lets the collector flatten a range or
            // array of coefficients without including x, n and m.
            FormulaSource coeffElements = FunctionArgs.collectArguments(
                book, bookIdx, new Object[] { args[3] }, collector);

            return new Double(seriesSum(x, n, m, coeffElements));
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * The exponent for each coefficient is n + step·m, where step counts only the coefficients
     * actually used. With x = 2, n = 1, m = 2 and coefficients 1 and 3: 1·2^1 + 3·2^3 = 2 + 24 =
     * 26.
     */
    private synchronized static double seriesSum(double x, double n, double m, FormulaSource seriesElements)
                                                        throws FunctionException {
        double sum = 0, xn;

        // x=0 일때 n<=0 이면 예외 케이스
        if (x == 0 && n <= 0)
            throw new FunctionException((byte) 5);

        // 계수계산
        int step = 0;
        try {
            FormulaSource.ValueCursor vc;
            for (vc = seriesElements.iterator(); vc.hasNext(); ) {
                try {
                    sum += vc.nextNumber() * Math.pow(x, step * m + n);
                    // step advances only after a successful number, so a skipped coefficient does
                    // not shift the exponents of the coefficients after it.
                    step++;
                } catch(SkipException e){
                    // Skip.
                }
            }
            // If no coefficient is usable at all, the result is error code 5.
            if (step == 0)
                throw new FunctionException((byte) 5);
        } catch (FunctionException e) {
            throw e;
        }
        
        // An overflowing or undefined sum, such as one produced by a huge power, is error code 5
        // instead of a returned value.
        if (Double.isInfinite(sum) || Double.isNaN(sum)) throw new FunctionException((byte) 5);
        
        return sum;
    }

    @Override
    public final int getResultType() {
        return 1;
    }
}
