/*
 * Returns the square root of a number multiplied by pi. evaluate converts the single argument with
 * an ArgEvaluator and passes it to sqrtPi, which validates the result. FunctionException codes
 * become ErrorValues, and any other failure is logged and reported as error code 2.
 */
package com.tf.spreadsheet.doc.func.extended.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class SQRTPI extends AbstractFunction {
    
    private static final int[] argTypes = { 3 };
    private static final int[] altArgTypes = { 1 };
    
    public SQRTPI() {
        helpId = 0;
        functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return SQRTPI.argTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return SQRTPI.altArgTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(bookIdx, sheetIdx, status);
            
            double num = eval.toDouble(args[0]);
            
            double res = sqrtPi(num);
            
            return new Double(res);
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * A negative input makes Math.sqrt return NaN, which the check below reports as error code 5;
     * zero returns 0.
     */
    private static synchronized double sqrtPi(double value)
        throws FunctionException {
        // The product is formed before the root is taken, so SQRTPI(1) is √π ≈ 1.7725 and
        // SQRTPI(4) is √(4π) ≈ 3.5449.
        double sqrt = Math.sqrt(Math.PI * value);

        // Check the result
        if (Double.isNaN(sqrt) || Double.isInfinite(sqrt))
            throw new FunctionException((byte) 5);

        return sqrt;
    }
    
    @Override
    public final int getResultType() {
        return 1;
    }

}
