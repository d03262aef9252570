/*
 * Counts the ordered selections of numSel items from numObj items, numObj!/(numObj−numSel)!, as a
 * double. evaluate reads both arguments as numbers. permutations truncates each one toward zero
 * with int casts before checking and multiplying. FunctionException codes become ErrorValue; any
 * other Throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The PERMUT function.
 * Returns the number of permutations for a given number of objects that can be selected from number objects. 
 * 
 */
public class PERMUT extends AbstractFunction {
    private static final int[] ARG_TYPES = { 1, 1 };

    public PERMUT() {
        minArgs = 1;
        
        functionIndex = 1;
        category = 1;
    }
    
    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }
    
    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow,
            int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator ev = getArgEvaluator(wb);
            ev.setPosition(sheet, row, col);
            double a = ev.toDouble(args[0]);
            double b = ev.toDouble(args[1]);
            
            return new Double(permutations(a, b));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }
    
    private static synchronized double permutations(double numObj, double numSel)
            throws FunctionException {
        double res;

        // Error 5 is raised for values outside int range, negative values, or fewer objects than
        // selections. The last test compares truncated values, so 5.9 and 5.2 both count as 5 and
        // pass.
        if ((numObj > Integer.MAX_VALUE) || (numObj < Integer.MIN_VALUE) || (numSel > Integer.MAX_VALUE)
                || (numSel < Integer.MIN_VALUE) || (numObj < 0) || (numSel < 0) || (((int) numObj) < ((int) numSel))) {
            // Within the rejecting branch, inputs that both truncate to 0, such as -0.5 and 0,
            // return 1 instead of an error.
            if (((int) numObj == 0) && ((int) numSel == 0)) {
                return 1;
            } else {
                throw new FunctionException((byte) 5);
            }
        } else {
            double val = 1.0;

            // Multiplies the integers from n−k+1 up to n. For example, 5 and 2 give 4·5 = 20, and
            // k = 0 runs no steps, giving 1.
            for (double i = (int) numObj - (int) numSel + 1; i <= (int) numObj; i += 1.0) {
                val *= i;
            }

            res = val;
            
            // A product too large for a double becomes infinite and is reported as error 5.
            if (Double.isInfinite(res) || Double.isNaN(res))
                throw new FunctionException((byte) 5);
            
            return res;
        }
    }

    @Override
    public final int getResultType() {
        return 1;
    }
}
