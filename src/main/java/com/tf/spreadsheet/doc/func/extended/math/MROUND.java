/*
 * Rounds a number to the nearest multiple of a second number. evaluate converts both arguments
 * through an ArgEvaluator, divides, rounds the quotient with Math.round and multiplies back by the
 * multiple, mapping FunctionException codes and other failures to ErrorValues.
 */
package com.tf.spreadsheet.doc.func.extended.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class MROUND extends AbstractFunction {
    private static final int[] argTypes = { 3, 3 };
    private static final int[] altArgTypes = { 1, 1 };

    public MROUND() {
        helpId = 1;
        functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return MROUND.argTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return MROUND.altArgTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(bookIdx, sheetIdx, status);

            double v0 = eval.toDouble(args[0]);
            double v1 = eval.toDouble(args[1]);

            double res = 0;
            
            // A multiple of zero returns 0 before the division, so no infinite quotient is formed.
            if (v1 == 0) return new Double(0.0);
            double r = v0 / v1;

            // A negative quotient means the number and the multiple have opposite signs, and this
            // is rejected with error code 5; a zero number gives a quotient of 0 and passes.
            if (r < 0) throw new FunctionException((byte) 5);

            res = r;
            // Math.round rounds halves upward: MROUND(10, 3) gives 10/3 ≈ 3.33, which rounds to 3,
            // so the result is 9; MROUND(7.5, 3) gives 2.5, which rounds to 3, so the result is
            // also 9.
            res = v1 * Math.round(res);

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
