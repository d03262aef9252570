/*
 * Converts a number to Roman numeral text, with an optional second argument that picks the style.
 * evaluate reads the first argument as an int and turns the second into a mode from -1 to 4.
 * Numbers are range-checked, and booleans map TRUE to 0 and FALSE to 4. Both values then go to
 * RomanNumerals.toRoman. A FunctionException becomes an ErrorValue with its code, and any other
 * throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.common.util.RomanNumerals;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * 임의의 arab 숫자 값을 가지고 로마 식 숫자를 만들어 내는 함수클래스
 */
public class ROMAN extends AbstractFunction{

    private static final int[] argTypes = {1, 1};
    
    @Override
    public final int[] getArgTypes() {return argTypes;}

    @Override
    public final int getResultType(){return 1;}

    public ROMAN(){
        argMode = 1;
        resultType = 6;
        flags = 1;
    }
    
    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, 
            int arrayRow, int arrayCol, byte compatibility, boolean inArray) {

        try {
            ArgEvaluator ae = getArgEvaluator(wb);
            ae.setPosition(sheet, row, col);

            // mode stays 0 when only one argument is given, so ROMAN(x) and ROMAN(x, TRUE) call
            // toRoman with the same mode.
            int num = 0;
            int mode = 0;
            
            // The argument is read as a double at the position set just above, and toInt then
            // makes it an int.
            num = toInt(Double.valueOf(ae.toDouble(args[0])));
            
            if (args.length == 2) {
                if (args[1] instanceof Number){
                    mode = toInt(Double.valueOf(ae.toDouble(args[1])));
                    
                    //mode 값이 -1~4 까지가 가능하므로 범위체크
                    if (mode < -1 || mode > 4){
                        throw new FunctionException((byte) 2);
                    }
                }
                else if (args[1] instanceof Boolean){
        
                    // TRUE 는 0, FALSE 는 4 로 처리한다.
                    if ((Boolean)args[1])
                        mode = 0;
                    else
                        mode = 4;
                }
                else {
                    // An argument that is neither a Number nor a Boolean ends here with error code
                    // 4 and is not coerced.
                    throw new FunctionException((byte) 4);
                }
            }
            
            Object o = null;
            // Any exception from toRoman, whatever its cause, is turned into error code 2.
            try {
                o = RomanNumerals.toRoman(num, mode);
            } catch (Exception e) {
                throw new FunctionException((byte) 2);
            }
            return o;
            
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC , th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }        
    }    
}
