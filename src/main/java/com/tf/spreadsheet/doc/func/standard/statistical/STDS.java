/*
 * Computes a sample standard deviation: evaluate collects the numbers of the first argument into a
 * double array, and sampleStdev derives the result from their sum and their sum of squares. A
 * FunctionException from either step becomes an ErrorValue with its code, and any other throwable
 * is logged and becomes error 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.SUM;
import com.tf.spreadsheet.doc.func.standard.math.SUMSQ;

/**
 * Sample standard deviation of the first argument only.
 */
public class STDS extends AbstractFunction {
    private static final int[] argumentTypes = { 6 };
    
    public STDS() {
        // Only functionIndex is set here, so minArgs and resultType keep the values the base class
        // gives them.
        functionIndex = 4;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }
    
    @Override
    protected final Object evaluate(final Workbook book, final Object[] args, final int x,
            final int y, final int rangeType, final int number, final int refType, final byte type,
            final boolean arrayFormulaCellOnly) {
        try {
            ArgCollector argCol = createCollector(book);
            // Only args[0] is added, so any further arguments are never read.
            argCol.add(x, args[0]);
            double[] values = argCol.toDoubleArray();
            return new Double(sampleStdev(values));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * Computes sqrt((n*sum(x^2) - sum(x)^2) / (n(n-1))). For {2,4,6}: (168-144)/6 = 4, whose
     * square root is 2.
     */
    private synchronized static double sampleStdev(final double[] values) throws FunctionException {
        double sumX = SUM.sum(values);
        double sumXX = SUMSQ.sumOfSquares(values);
        // This is n times the sum of squares minus the square of the sum. The array length is
        // widened to double when it is multiplied by sumXX.
        double std = values.length * sumXX - (sumX * sumX);
        // With zero or one value the divisor is 0, so the result is NaN or infinite and becomes
        // error 5 below.
        std = std / ((double) values.length * (values.length - 1));
        // Math.max turns a slightly negative value from rounding into zero. A NaN still passes
        // through to the check below.
        std = Math.sqrt(Math.max(0, std));
        if (Double.isInfinite(std) || Double.isNaN(std)) {
            throw new FunctionException((byte) 5);
        }
        return std;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
    
    @Override
    public final boolean isVolatile() {
        return false;
    }
    
    @Override
    public final boolean acceptsArrays() {
        return true;
    }
}
