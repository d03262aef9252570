/*
 * Inverts the Fisher transformation by computing the hyperbolic tangent of x as (e^(2x) −
 * 1)/(e^(2x) + 1), with the tails clamped to ±1. Error codes replace exceptions.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>FISHERINV</name>
<format>(<arg type="Double">x</arg>)</format>
<description>This function returns the inverse of the Fisher transformation.</description>
</detail>*/

public class FISHERINV extends AbstractFunction {

    private static final int[] paramTypes = {1};
    
    public FISHERINV() {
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
            
            double result = 1.0;
            // Beyond |x| = 354 the exponent 2x passes 708, close to where Math.exp overflows. The
            // tangent there already equals ±1 at double precision, so the limit is returned
            // directly.
            if (x > 354.0)
                result = 1.0;
            else if(x < -354.0)
                result = -1.0;
            else{
                // For x = 0.5493, e^(2x) ≈ 3, giving (3 − 1)/(3 + 1) = 0.5; strongly negative x
                // drives the exponential toward 0 and the result toward −1.
                double temp = 2*x;
                result = (Math.exp(temp) - 1.0) / (Math.exp(temp) + 1.0);
            }

            // check the infinite value
            if(Double.isInfinite(result) || Double.isNaN(result))
                throw new FunctionException((byte)5);

            return new Double(result);
        }
        catch (FunctionException fre) {
            return new ErrorValue(fre.m_error);
        }
        catch (Throwable t) {
            // Unexpected failures are logged and reported as error code 2.
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte)2);
        }
    }
    
    @Override
    public final int getResultType() {
        return 1;
    }
}
