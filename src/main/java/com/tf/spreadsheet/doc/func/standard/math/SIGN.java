/*
 * Returns the sign of one numeric argument as a Double: 1.0 when positive, 0.0 when zero and -1.0
 * when negative. The argument is converted by the workbook's ArgEvaluator after it is positioned
 * at the evaluating cell. Any failure comes back as an ErrorValue and not as a thrown exception.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * 임의의 값의 부호를 판별하여 양수면 1, 음수면 -1, 0이면 0을 반환하는 함수 클래스
 */
public class SIGN extends AbstractFunction {

    /**
     * Default constructor.
     */
    public SIGN(){ 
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
            
            double result = 0.0;
            // Negative zero compares equal to 0, so it yields 0.0 and not -1.0.
            if (num > 0)
                result = 1.0;
            else if (num == 0)
                result = 0.0;
            else
                result = -1.0;
            
            // Example: -7.5 gives -1.0 and 0.25 gives 1.0.
            return new Double(result);
            
        } catch (FunctionException ex) {
            // A FunctionException raised while converting the argument keeps its own error code.
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            // Only throwables other than FunctionException are logged, and they all become error
            // 2.
            TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
}
