/*
 * Computes the sine of one argument taken in radians. The argument is read as a double at the cell
 * position. Values above 1.34217727E8, and any non-finite result, raise error code 5. evaluate
 * turns each FunctionException into an ErrorValue with its code, while other throwables are logged
 * and give code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * SIN 함수 클래스
 */
public class SIN extends AbstractFunction {

    public SIN(){ 
        resultType = 0;
        flags = 1;
    }
    
    private static final int[] argTypes = {1};
    
    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    public final int getResultType(){
        return 1;
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, 
            int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
        
        try {
            ArgEvaluator ae = getArgEvaluator(wb);
            ae.setPosition(sheet, row, col);
            
            double num = ae.toDouble(args[0]);
        
            // 1.34217727E8 보다 큰 값은 #NUM 오류로 처리한다.
            if (num > 1.34217727E8)
                throw new FunctionException((byte) 5);
            
            // Math.sin returns NaN for an infinite or NaN argument, so such input also ends in
            // error code 5 through the check below.
            double result = Math.sin(num);
            
            if (Double.isInfinite(result) || Double.isNaN(result)) {
                throw new FunctionException((byte) 5);
            }
            
            return new Double(result);
            
        } catch (FunctionException ex) {
            // The code carried by the exception, whether raised here or by the argument evaluator,
            // is passed on unchanged.
            byte errorCode = ex.m_error;
            return new ErrorValue(errorCode);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
}
