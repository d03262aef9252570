/*
 * Computes the Fisher transformation 0.5·ln((1 + x)/(1 − x)) for one number. It returns error code
 * 5 outside the open interval (−1, 1) and error code 2 for any unexpected failure.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>FISHER</name>
<format>(<arg type="Double">x</arg>)</format>
<description>This function returns the Fisher transformation at X.</description>
</detail>*/

public class FISHER extends AbstractFunction {

    private static final int[] paramTypes = {1};
    
    public FISHER() {
        resultType = 0x01;

        flags = 0x00;
        
        category = 0x01;
    }
    
    @Override
    public final int[] getArgTypes() {
        return paramTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook p_book, Object params[], int newRow, int newCol,
                                                      int extraFuncId, int extraCol, int extraRow,
                                                      byte af, boolean async) {
        try {
            ArgEvaluator argEvaluator = getArgEvaluator(p_book);
            argEvaluator.setPosition(newRow, newCol, extraFuncId);

            double x = argEvaluator.toDouble(params[0]);
            // At x = 1 the ratio divides by zero, and at x = −1 the ratio is zero so the logarithm
            // is unbounded; both cases are rejected first.
            if (x == 1.0 || x == -1.0)
                throw new FunctionException((byte)5);

            double temp = (1.0 + x) / (1 - x);
            // A negative ratio means |x| > 1, where the logarithm is undefined.
            if (temp < 0){
                throw new FunctionException((byte)5);
            }
            else{
                // For x = 0.5 the ratio is 3 and the result is 0.5·ln 3 ≈ 0.549.
                return new Double(0.5 * Math.log(temp));
            }
        }
        catch (FunctionException fre) {
            return new ErrorValue(fre.m_error);
        }
        catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte)2);
        }
    }
    
    @Override
    public final int getResultType() {
        return 1;
    }
}
