/*
 * Converts a value to a standard score from three scalar arguments: the value, the mean and the
 * standard deviation. evaluate turns each argument into a double through an ArgEvaluator
 * positioned at the calling cell, and standardize checks the deviation and divides.
 * FunctionException codes become ErrorValues and any other failure is logged and reported as error
 * 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class STANDARDIZE extends AbstractFunction {

    private static final int[] argumentTypes = { 1,
            1,
            1};

    public STANDARDIZE() {
        minArgs = 1;
        functionIndex = 10;
        resultType = 1;
    }

    @Override
    protected final Object evaluate(final Workbook book, final Object[] args, final int x,
            final int y, final int rangeType, final int number, final int refType, final byte type,
            final boolean arrayFormulaCellOnly) {

        try {
            ArgEvaluator argEv = getArgEvaluator(book);
            argEv.setPosition(x, y, rangeType);
            double xvalue = argEv.toDouble(args[0]);
            double mean = argEv.toDouble(args[1]);
            double stdev = argEv.toDouble(args[2]);

            double res = standardize(xvalue, mean, stdev);
            return new Double(res);

        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    private synchronized static double standardize(final double xvalue, final double mean,
            final double stdev) throws FunctionException {
        // A zero deviation would divide by zero and a negative one is rejected as well, both as
        // error 5.
        if (stdev <= 0) {
            throw new FunctionException((byte) 5);
            
        } else {
            // Example: x = 10, mean = 4, stdev = 2 gives (10 − 4)/2 = 3.
            return (xvalue - mean) / stdev;
        }
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
