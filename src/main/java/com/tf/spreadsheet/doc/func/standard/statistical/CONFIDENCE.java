/*
 * Computes the half-width of a confidence interval for a population mean from alpha, the standard
 * deviation and the sample size. It validates the three numbers, takes a critical factor from
 * BETAINV.inverse at half of alpha, and scales it by sigma over the square root of the rounded
 * size.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns the confidence interval for a population mean.
 */
public class CONFIDENCE extends AbstractFunction {
    
    /**
     * Constructs this function.
     */
    public CONFIDENCE() {
        resultType = 1;
        helpId = 10;
        flags = 1;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet,
                              int row, int col, int arrayRow, 
                              int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator evaluator = getArgEvaluator(book);
            evaluator.setPosition(sheet, row, col);
            double alpha = evaluator.toDouble(args[0]);
            double sigma = evaluator.toDouble(args[1]);
            double size = evaluator.toDouble(args[2]);
            // Alpha must lie strictly between 0 and 1, sigma must be positive and size at least 1.
            // The size check runs before rounding, so 0.7 is rejected while 1.4 is accepted and
            // rounds to 1.
            if (alpha <= 0 || alpha >= 1 || sigma <= 0  || size < 1) {
                throw new FunctionException((byte) 5);
            }
            // Math.abs keeps the factor non-negative whichever sign the inverse returns.
            double result = Math.abs(BETAINV.inverse(0, 1, 1, 1, 0.5d * alpha, 3));
            // The size is rounded before the square root; sigma 2 and size 3.6 give sigma /
            // sqrt(4) = 1, so the factor is multiplied by 1.
            result *= (sigma /  Math.sqrt(Math.round(size)));
            return new Double(result);
        } catch (FunctionException exc) {
            return new ErrorValue(exc.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getForceScalarArgMask() {
        return 1;
    }
    
    private static final int[] argTypes = {1, 1, 1};
}
