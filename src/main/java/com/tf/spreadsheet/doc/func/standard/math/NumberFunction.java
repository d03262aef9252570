/*
 * Gives the number functions one shared evaluate. It converts every argument to a double with the
 * workbook's ArgEvaluator at the formula's position, passes the array to the subclass's compute,
 * and turns the result or a failure into a Double or an ErrorValue. Subclasses only pass their
 * argument range to the constructor and implement compute.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Base of the functions of a few numbers (COS, SQRT, MOD, POWER, ROUND ...): each argument is read
 * as a number at the formula's place (text that doesn't read as one is #VALUE!, an error value
 * gives its code), and a result that isn't a finite number is #NUM!.
 */
public abstract class NumberFunction extends AbstractFunction {

    /**
     * One type code per allowed argument, all 1, sized by the maximum so that optional arguments
     * are typed too.
     */
    private final int[] argTypes;

    /** A function of min to max numbers. */
    protected NumberFunction(int min, int max) {
        minArgs = min;
        maxArgs = max;
        resultType = 1;
        flags = 1;
        argTypes = new int[max];
        java.util.Arrays.fill(argTypes, 1);
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    /** The result for the numbers given (as many as the formula has); errors as FunctionException. */
    protected abstract double compute(double[] x) throws FunctionException;

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator ae = getArgEvaluator(wb);
            ae.setPosition(sheet, row, col);
            // Sized by the arguments actually given, so compute sees fewer than max when optional
            // ones are left out.
            double[] x = new double[args.length];
            for (int i = 0; i < x.length; i++) {
                x[i] = ae.toDouble(args[i]);
            }
            double result = compute(x);
            // NaN or infinity from Math, such as the square root of a negative number or an exp
            // overflow, becomes the same error as a thrown one.
            if (Double.isInfinite(result) || Double.isNaN(result)) {
                throw new FunctionException((byte) 5);
            }
            return new Double(result);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            // Any other failure is traced to the calc log and returned as error code 2 instead of
            // propagating to the caller.
            TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
}
