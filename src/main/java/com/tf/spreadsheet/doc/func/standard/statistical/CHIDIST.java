/*
 * Returns the upper-tail chi-squared probability: evaluate converts x and the degrees of freedom
 * to numbers with text disallowed, and the public static chiDistribution does the range checks and
 * the computation so that other functions, such as the chi-squared test, can call it directly.
 * Failures come back as ErrorValue, with unexpected exceptions logged and mapped to code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns the one-tailed probability of the chi-squared distribution. 
 */
public class CHIDIST extends AbstractFunction {
    
    /**
     * Constructs this function.
     */
    public CHIDIST() {
        resultType = 1;
        helpId = 1;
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
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator evaluator = getArgEvaluator(book);
            evaluator.setPosition(sheet, row, col);
            evaluator.setTextAllowed(false);
            
            double x = evaluator.toDouble(args[0]);
            
            // The degrees are converted to a long, so a fractional argument reaches
            // chiDistribution as a whole number.
            long degrees = toLong(Double.valueOf(evaluator.toDouble(args[1])));
            
            return new Double(chiDistribution(x, degrees));

        } catch (FunctionException exc) {
            return new ErrorValue(exc.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        } 
    }
    /**
    * Calculates the chi distribution.
    * @throws FunctionException if an error occurred during the calculation.
    */
    public static double chiDistribution(double x, long degrees) throws FunctionException {                    
        // Accepted inputs are x ≥ 0 and degrees from 1 up to, but excluding, 10^10; anything else
        // is error code 5.
        if(x < 0 || degrees < 1 || degrees >= Math.pow(10, 10)) {
            throw new FunctionException((byte) 5);
        }
        
        // The chi-squared upper tail at x with k degrees equals the complemented incomplete gamma
        // at k/2 and x/2, hence both halvings; for x = 3 and 4 degrees, the call receives 2 and
        // 1.5.
        double p = (double)degrees * 0.5d;
        double q = x  * 0.5d;
        double result = BETAINV.incompleteGammaComplement(p,  q);

        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new FunctionException((byte) 5);
        }
        return result;
    }
    /**
    * {@inheritDoc}
    */
    @Override
    public final int getForceScalarArgMask() {
        return 1;
    }
    
    /** the arguments */
    private static final int[] argTypes = {1, 1};
}
