/*
 * Computes the least common multiple of all numeric arguments. evaluate gathers the arguments
 * through an ArgCollector into a FormulaSource. lcmOfValues then walks that source with a cursor
 * and folds each value into a running result using GCD.gcd. A FunctionException from either step
 * becomes an ErrorValue carrying its own code, and any other Throwable is logged and returned as
 * error 2. The long result is wrapped as a Double.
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

public class LCM extends AbstractFunction {
    private static final int[] argTypes = { 6 };

    public LCM() {
        missingValue = DEFAULT_FLAGS;
        this.helpId = 4;
        this.functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return LCM.argTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgCollector collector = createCollector(book);
            collector.configure(bookIdx, 2, 2);
            // Every value must be present. This differs from GCD, which sets skipErrors instead.
            collector.setRequireAll(true);
            FormulaSource source = FunctionArgs.collectArguments(book, bookIdx, args, collector);
            return new Double(lcmOfValues(source));
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Values that raise SkipException are left out and do not count. A negative value gives error
     * 5, and a list with no counted values gives error 2.
     */
    private static long lcmOfValues(FormulaSource elements) throws FunctionException {
        long accumulator = 0;
        int count = 0;
        try {
            FormulaSource.ValueCursor vc = elements.iterator();
            while (vc.hasNext()) {
                try {
                    // The value is truncated before the sign check, so 4.9 is used as 4.
                    long arg = (long)vc.nextNumber();
                    if (arg < 0)
                        throw new FunctionException((byte) 5);

                    // The first value seeds the accumulator, and each later one gives
                    // a·b/gcd(a,b). For 4 then 6, that is 24/2 = 12. A zero followed by another
                    // zero makes gcd return 0, so the long division throws ArithmeticException,
                    // which evaluate logs and returns as error 2.
                    if (count == 0)
                        accumulator = arg;
                    else
                        accumulator = (long) (accumulator * arg / GCD.gcd(accumulator, arg));
                    count++;
                } catch (SkipException e) {
                    // Skip.
                }
            }

            // error when empty array is given
            if (count == 0)
                throw new FunctionException((byte) 2);
        
        } catch(FunctionException e){
            throw e;
        }
        // Once the accumulator is 0, a later nonzero value keeps it at 0, since 0·b/b = 0.
        return accumulator;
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
