/*
 * Evaluates the spreadsheet IF function. It resolves the condition argument and coerces it to a
 * Boolean, then returns the second or third argument. Those two branches are resolved only in
 * array mode. An error condition is passed through unchanged, and any exception becomes code 2.
 */
package com.tf.spreadsheet.doc.func.basic.logical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.formula.ValueCoercer;

/**
 * Returns a value depending on whether a value tests TRUE or FALSE.
 */
public class IF extends AbstractFunction {
    
    private static final int[] ARG_TYPES = { 1, 3, 3 };

    public IF() {
        minArgs = 1;
        flags = 15;
        category = 25;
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
            boolean check;
            Object then = args[1];
            // A missing third argument defaults to FALSE. With only one argument, the read of
            // args[1] throws, and the Exception handler returns code 2.
            Object otherwise = args.length > 2 ? args[2] : Boolean.FALSE;
            
            Object condition = ValueResolver.resolve(workbook, sheetIndex, args[0], row, col);

            // Outside array mode the chosen branch is returned exactly as passed, with no
            // resolution.
            if( inArray ) {
                then = ValueResolver.resolve(workbook, sheetIndex, then, row, col);
                otherwise = ValueResolver.resolve(workbook, sheetIndex, otherwise, row, col);
            }

            // 第一引数がエラー値の時にはそのまま返す
            if (condition instanceof ErrorRange) {
                // An error condition is returned as the same object rather than as a new
                // ErrorValue.
                return condition;
            
            } else if (condition == null) {
                // An empty condition counts as false, so IF(A1,1,2) with A1 empty gives 2.
                check = false;
            } else {
                check = ValueCoercer.toBoolean(true, condition);
            }

            return check?then:otherwise;
            
        } catch (Exception e) {
            // Failures of ordinary exceptions, including coercion errors, become code 2 without
            // being logged.
            return new ErrorValue((byte) 2);
            
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }
    
    @Override
    public final int getDefinedArgCount() {
        return 3;
    }

    @Override
    public final boolean isOptimizationDisabled() {
        return true;
    }
    
    @Override
    public final boolean isConditional() {
        return true;
    }
    
}
