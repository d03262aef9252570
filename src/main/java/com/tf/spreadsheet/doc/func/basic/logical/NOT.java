/*
 * Evaluates the spreadsheet NOT function on a single argument. A null argument counts as false, so
 * the result is TRUE. Any other value is coerced to a Boolean and then inverted. Coercion errors
 * keep their own code, and other failures give code 2.
 */
package com.tf.spreadsheet.doc.func.basic.logical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Reverses the logic of its argument.
 */
public class NOT extends AbstractFunction {
    
    private static final int[] ARG_TYPES = { 1 };
	
    public NOT() {
        flags = 16;
        category = 24;
    }
    
    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] args,
            int sheetIndex, int row, int col, int arrayRow, int arrayCol,
            byte mode, boolean inArray) {
        try {
            // A null argument takes the false branch without coercion, so NOT of an empty argument
            // returns TRUE.
            boolean value = (args[0] != null)?ValueCoercer.toBoolean(false, 
                    args[0]):false;
            return negate(value);
            
        } catch (FunctionException e) {
            // The coercion failure's own error code is kept instead of being replaced by code 2.
            return new ErrorValue(e.m_error);
            
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            // Any other throwable is logged and then mapped to code 2.
            return new ErrorValue((byte) 2);
        }
    }
    
    private static synchronized boolean negate(boolean operand) {
        return !operand;
    }
    
    @Override
    public final int getDefinedArgCount() {
        return 1;
    }

}
