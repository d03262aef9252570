/*
 * Returns the second argument when the first arrived as an ErrorValue, and otherwise returns the
 * first unchanged. Nothing is evaluated or converted here, so both arguments reach evaluate
 * already computed and are passed through as they are.
 */
package com.tf.spreadsheet.doc.func.extended.logical;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;

public class IFERROR extends AbstractFunction {
    
    private static final int[] argTypes = { 1, 1 };
    
    public IFERROR() {
        maxArgs = 2;
        helpId = 90;
        functionIndex = 38;
    }

    @Override
    public final int[] getArgTypes() {
        return IFERROR.argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        // Any argument count other than exactly two yields error code 2 instead of a pass-through.
        if (args.length == 2) {
            // Only an ErrorValue instance triggers the fallback; any other object in args[0], null
            // included, is returned as the result.
            if (args[0] instanceof ErrorValue) {
                return args[1];
                
            } else {
                return args[0];
            }
            
        } else {
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int getResultType() {
        return 1;
    }

}
