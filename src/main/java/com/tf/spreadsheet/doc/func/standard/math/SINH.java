/*
 * Computes the hyperbolic sine of one argument. evaluate reads the argument as a double at the
 * cell position and calls sinh. sinh rejects x above 709 and any non-finite result with error code
 * 5. Because of @SneakyThrows, sinh throws that checked exception without declaring it, and
 * evaluate's FunctionException catch still receives it and returns an ErrorValue.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import lombok.SneakyThrows;

public class SINH extends AbstractFunction {

    private static final int[] argTypes = {1};
        
    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    public final int getResultType() {
        return 1;
    }
    
    public SINH(){
        resultType = 0;
        flags = 1;
    }
    
    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row,
            int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {

        try {
            ArgEvaluator ae = getArgEvaluator(wb);
            ae.setPosition(sheet, row, col);
            
            double num = ae.toDouble(args[0]);
            
            // A FunctionException from sinh surfaces here undeclared and is caught by the
            // FunctionException handler, not the Throwable one.
            double result = sinh(num);
            
            return new Double(result);
            
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * sinh
     * @param x number
     * @return sinh value
     */
    @SneakyThrows
    public static synchronized final double sinh(final double x) {

        // e^709 is about 8.2e307, close to the largest double, and e^710 overflows, so larger x
        // are rejected at once.
        if (x > 709) 
            throw new FunctionException((byte) 5);

        // Uses (e^x - e^-x) / 2. For x = 1: (2.71828 - 0.36788) / 2 ≈ 1.1752. For x = -710,
        // exp(710) is infinite, so the result is -Infinity and the next check catches it.
        double result = (Math.exp(x) - Math
                .exp(-x)) / 2.0d;

        if(Double.isInfinite(result) || Double.isNaN(result)) {
            throw new FunctionException((byte) 5);
        }

        return result;
    }

}
