/*
 * Computes the multinomial coefficient of a list of values: the factorial of their sum divided by
 * the product of their factorials. evaluate collects every argument into a FormulaSource with
 * setRequireAll enabled and errors not ignored. multinomialOf then walks it once, accumulating the
 * sum and the denominator, and checks the ratio before it is returned as a Double.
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
import com.tf.spreadsheet.doc.func.standard.math.FACT;

public class MULTINOMIAL extends AbstractFunction {
    private static final int[] argTypes = { 6 };

    public MULTINOMIAL() {
        this.helpId = 4;
        this.functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return MULTINOMIAL.argTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgCollector collector = createCollector(book);
            collector.configure(bookIdx, 2, 0);
            collector.setRequireAll(true);
            collector.setIgnoreErrors(false);
            FormulaSource source = FunctionArgs.collectArguments(book, bookIdx, args, collector);
            return new Double(multinomialOf(source));
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Runs under the class lock, so concurrent calls of multinomialOf execute one at a time.
     */
    private synchronized static double multinomialOf(FormulaSource elems) throws FunctionException {
        double sum = 0, denom = 1, nume;

        try {
            FormulaSource.ValueCursor vc = elems.iterator();
            while (vc.hasNext()) {
                try {
                    // Each value is truncated to an int before use, so 2.9 adds 2 to the sum and
                    // 2! to the denominator.
                    int arg = (int)vc.nextNumber();
                    sum += arg;
                    // FACT.factorial is applied to each value, so denom becomes the product of the
                    // factorials; for 2, 3 and 4 it is 2·6·24 = 288.
                    denom *= FACT.factorial(arg);
                } catch (SkipException e) {
                    // Skip
                }
            }
        } catch(FunctionException e){
            throw e;
        }

        // For 2, 3 and 4 the sum is 9, and 9! / 288 = 362880 / 288 = 1260.
        nume = FACT.factorial((int) sum);

        // a zero denominator is an error
        if (denom == 0) {
            throw new FunctionException((byte) 1);
        }

        double res = nume / denom;
        // An infinite or NaN ratio is reported as error code 5 instead of being returned.
        if (Double.isInfinite(res) || Double.isNaN(res)) {
            throw new FunctionException((byte) 5);
        }
        return res;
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
