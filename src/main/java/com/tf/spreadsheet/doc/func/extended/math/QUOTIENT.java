/*
 * Returns the integer part of one number divided by another. evaluate positions an ArgEvaluator,
 * reads both arguments as doubles and hands them to quotientOf. quotientOf rejects a zero divisor
 * and truncates the division toward zero. A FunctionException becomes an ErrorValue carrying its
 * own code, and any other Throwable is logged and returned as error 2.
 */
package com.tf.spreadsheet.doc.func.extended.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class QUOTIENT extends AbstractFunction {
    private static final int[] argTypes = { 3, 3 };
    private static final int[] altArgTypes = { 1, 1 };

    public QUOTIENT() {
        this.helpId = 1;
        this.functionIndex = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return QUOTIENT.argTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return QUOTIENT.altArgTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            // The evaluator is positioned with the book, sheet and status before either argument
            // is converted, because both conversions go through it.
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(bookIdx, sheetIdx, status);

            double dividend = eval.toDouble(args[0]);
            double divisor = eval.toDouble(args[1]);

            // The whole-number quotient comes back boxed as a Double, so 10/4 returns 2.0.
            return new Double(quotientOf(dividend, divisor));
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    private synchronized static double quotientOf(double dividend, double divisor)
                                                        throws FunctionException {
        double quotient;
        // The divisor is checked before dividing, so x/0 gives error 1 rather than an infinity.
        if (divisor == 0) {
            throw new FunctionException((byte) 1);
        }
        quotient = dividend / divisor;
        // Casting to long truncates toward zero. For example, 7/2 = 3.5 gives 3, and -7/2 = -3.5
        // gives -3, not -4.
        quotient = (long) quotient;
        if (Double.isNaN(quotient) || Double.isInfinite(quotient))
            throw new FunctionException((byte) 5);
        return quotient;
    }

    @Override
    public final int getResultType() {
        return 1;
    }

}
