/*
 * Computes the greatest common divisor of any number of numeric arguments. evaluate configures an
 * ArgCollector to gather numbers only without ignoring errors, hands the resulting FormulaSource
 * to gcdOfValues, which folds the values pairwise through gcd, and boxes the long result as a
 * Double. FunctionException codes become ErrorValues; other throwables are logged and become error
 * code 2.
 */
package com.tf.spreadsheet.doc.func.extended.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

public class GCD extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public GCD() {
        helpId = 4;
        functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return GCD.argTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgCollector collector = createCollector(book);
            collector.configure(bookIdx, 2, 0);
            collector.setNumbersOnly(true);
            collector.setIgnoreErrors(false);
            // collectArguments flattens all arguments into one source that gcdOfValues then walks
            // with a single cursor.
            FormulaSource source = FunctionArgs.collectArguments(book, bookIdx, args, collector);
            
            return new Double(gcdOfValues(source));
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Folds the values left to right: the first counted value seeds the accumulator, and each
     * later one replaces it with gcd(accumulator, value). For 12, 18, 8: the seed is 12, then
     * gcd(12, 18) = 6, then gcd(6, 8) = 2.
     */
    private static long gcdOfValues(FormulaSource elements) throws FunctionException {
        double accumulator = 0;
        int count = 0;
        try {
            FormulaSource.ValueCursor vc = elements.iterator();
            while (vc.hasNext()) {
                try {
                    double arg = vc.nextNumber();
                    // A negative value stops the fold with error code 5, even when the earlier
                    // values were valid.
                    if (arg < 0)
                        throw new FunctionException((byte) 5);

                    if (count == 0)
                        accumulator = arg;
                    else
                        accumulator = gcd(accumulator, arg);
                    // Values skipped through SkipException do not advance count, so if the first
                    // element is skipped, the next real value becomes the seed.
                    count++;
                } catch (SkipException e) {
                    // Skip.
                }
            }
            // error when all elements are skipped
            if (count == 0)
                throw new FunctionException((byte) 5);
            
        } catch(FunctionException e){
            // A FunctionException is rethrown so that evaluate can turn its code into an
            // ErrorValue; any other exception during iteration makes the result 0.
            throw e;
        } catch (Exception e) {
            return 0;
        }
        // The cast truncates any fraction left in the accumulator, so a single argument of 7.5
        // returns 7.
        return (long) accumulator;
    }

    /**
     * Euclid's algorithm on doubles: the larger value is divided by the smaller, and the
     * remainder, truncated to a long, becomes the new divisor until it drops below 1. For 18 and
     * 12: 18 % 12 = 6, then 12 % 6 = 0, so the result is 6.
     */
    public static final double gcd(double v0, double v1) {
        double upper, lower;

        if (v0 > v1) {
            upper = v0;
            lower = v1;
        } else {
            upper = v1;
            lower = v0;
        }

        // The loop also covers a zero argument without dividing by it: gcd(0, 9) sets lower to 0,
        // skips the loop and returns 9.
        while (!(lower < 1)) {
            long rem = (long) (upper % lower);
            upper = lower;
            lower = rem;
        }
        return upper;
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    @Override
    public final boolean acceptsArrays() {
        return true;
    }

    @Override
    public final boolean returnsReference() {
        return false;
    }
}
