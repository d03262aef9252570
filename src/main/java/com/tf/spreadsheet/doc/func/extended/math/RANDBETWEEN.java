/*
 * Returns a random whole number between a bottom bound and a top bound, inclusive. evaluate
 * converts both bounds through an ArgEvaluator, rounds them inward, rejects an empty range and
 * scales Math.random() across it. isVolatile returns true, so the function reports itself as
 * volatile.
 */
package com.tf.spreadsheet.doc.func.extended.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class RANDBETWEEN extends AbstractFunction {
    private static final int[] argTypes = { 3, 3 };
    private static final int[] altArgTypes = { 1, 1 };

    public RANDBETWEEN() {
        helpId = 1;
        functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return RANDBETWEEN.argTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return RANDBETWEEN.altArgTypes;
    }
    
    @Override
    public final boolean isVolatile() {
        return true;
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(bookIdx, sheetIdx, status);

            // The bounds are taken inward to whole numbers: bottom up, top down.
            double v0 = Math.ceil(eval.toDouble(args[0]));
            double v1 = Math.floor(eval.toDouble(args[1]));

            // res first holds top minus bottom. A negative span is error code 5, for example
            // bounds 5 and 2, or 1.5 and 1.7, which become 2 and 1 after ceil and floor.
            double res = -v0;
            res += v1;
            if (res < 0) throw new FunctionException((byte) 5);

            // Scales Math.random(), which lies in [0,1), to [bottom, top+1), then rounds down.
            // For bounds 1 and 3: [1,2) gives 1, [2,3) gives 2, and [3,4) gives 3.
            res += 1;
            res *= Math.random();
            res += v0;
            res = Math.floor(res);

            // an infinite or NaN result is an error
            if (Double.isInfinite(res) || Double.isNaN(res)) throw new FunctionException((byte) 5);

            return new Double(res);
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int getResultType() {
        return 1;
    }

}
