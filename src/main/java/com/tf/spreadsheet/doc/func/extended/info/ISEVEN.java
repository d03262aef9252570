/*
 * Reports whether a single numeric argument is even, returning a boolean from evaluate or an
 * ErrorValue when conversion or evaluation fails. evaluate positions an ArgEvaluator at the
 * calling book and sheet, converts args[0] to a double, and delegates to the static isEven, which
 * ISODD also calls.
 */
package com.tf.spreadsheet.doc.func.extended.info;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class ISEVEN extends AbstractFunction {
    
    private static final int[] argTypes = { 3 };
    private static final int[] altArgTypes = { 1 };
    
    public ISEVEN() {
        helpId = 0;
        functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return ISEVEN.argTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return ISEVEN.altArgTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(bookIdx, sheetIdx, status);
            
            return isEven(eval.toDouble(args[0]));
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * Takes the absolute value and then truncates toward zero, so the fraction is dropped before
     * the parity test: 3.9 becomes 3 (odd) and -4.5 becomes 4 (even).
     */
    public static boolean isEven(double val) {
        return (int) Math.abs(val) % 2 == 0;
    }

    @Override
    public final int getResultType() {
        return 1;
    }

}
