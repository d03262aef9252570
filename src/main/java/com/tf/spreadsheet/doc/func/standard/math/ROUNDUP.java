/*
 * Rounds a number away from zero to a given count of decimal digits. evaluate reads both arguments
 * as doubles, makes the digit count an int and calls roundUp, which scales, rounds outward and
 * scales back. A non-finite result raises error code 5, which evaluate returns as an ErrorValue;
 * other throwables are logged and give code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * 임의의 값을 자리수를 지정하여 올림시켜 주는 함수 클래스
 */
public class ROUNDUP extends AbstractFunction{

    private static final int[] argTypes = {1, 1};
    
    @Override
    public final int[] getArgTypes() {return argTypes;}

    @Override
    public final int getResultType(){return 1;}

    public ROUNDUP(){
        argMode = 1;
        resultType = 1;
        flags = 1;
    }
    
    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, 
            int arrayRow, int arrayCol, byte mode, boolean inArray) {

        try {
            ArgEvaluator ae = getArgEvaluator(wb);
            ae.setPosition(sheet, row, col);

            double num = ae.toDouble(args[0]);
            int digit = toInt( Double.valueOf(ae.toDouble(args[1])) );
            
            return new Double(roundUp(num, digit));
            
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC , th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Multiplies by 10^digit, rounds outward, then multiplies by 10^-digit. Positives use ceil;
     * zero and negatives use floor. Example: 3.14159 with digit 2 gives ceil(314.159) = 315, so
     * 3.15, and -3.14159 gives floor(-314.159) = -315, so -3.15. With digit -2, 1234 gives
     * ceil(12.34) = 13, so 1300.
     */
    private static synchronized double roundUp(double num, int digit) throws FunctionException {
        
        double retValue = 0.0;
            
        // Digit counts above 15 are treated as 15; negative counts are left as they are.
        if (digit > 15)
            digit = 15;
        
        if (num > 0)
            retValue = Math.ceil(num * Math.pow(10, digit)) * Math.pow(10, -digit);
        else
            retValue = Math.floor(num * Math.pow(10, digit)) * Math.pow(10, -digit);
        
        // Infinite or NaN results, for example from an overflowing scale, become error code 5.
        if (Double.isInfinite(retValue) || Double.isNaN(retValue)) {
            throw new FunctionException((byte) 5);
        }
        
        return retValue;
    }
    
}
