/*
 * Reports whether a single numeric argument is odd, using the same argument handling and error
 * mapping as ISEVEN. The result is the negation of ISEVEN.isEven, so both functions share one
 * parity rule and give opposite answers for the same converted value.
 */
package com.tf.spreadsheet.doc.func.extended.info;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class ISODD extends AbstractFunction {
    
    private static final int[] argTypes = { 3 };
    private static final int[] altArgTypes = { 1 };
    
    public ISODD() {
        helpId = 0;
        functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return ISODD.argTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return ISODD.altArgTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(bookIdx, sheetIdx, status);
            
            // Because isEven drops the fraction, 2.7 counts as even here and yields false, while
            // -3 becomes 3 and yields true.
            return ! ISEVEN.isEven(eval.toDouble(args[0]));
            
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
