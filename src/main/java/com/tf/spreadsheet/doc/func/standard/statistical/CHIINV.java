/*
 * Inverts the upper-tail chi-squared probability: evaluate reads the probability and degrees of
 * freedom with text disallowed, checks their ranges, and delegates the search to BETAINV.inverse.
 * A non-finite result, a range failure or any FunctionException becomes an ErrorValue; other
 * exceptions are logged and become code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns the inverse of the one-tailed probability of the chi-squared distribution.
 */
public class CHIINV extends AbstractFunction {
    
     /**
     * Constructs this function.
     */
    public CHIINV() {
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
    protected final Object evaluate(Workbook book, Object[] args, int sheet,
                              int row, int col, int arrayRow, 
                              int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator evaluator = getArgEvaluator(book);
            evaluator.setPosition(sheet, row, col);
            evaluator.setTextAllowed(false);
            double probability = evaluator.toDouble(args[0]);
            // Unlike CHIDIST, the degrees stay a double here and are not turned into a whole
            // number before use.
            double degrees =  evaluator.toDouble(args[1]);
            // The probability must lie in (0, 1] and the degrees in [1, 10^10]; a probability of
            // exactly 0 or degrees of 0.5 both give error code 5.
            if (probability <= 0 || probability > 1 || degrees < 1 || degrees > Math.pow(10,10)) {
                throw new FunctionException((byte) 5);
            }
            // The inverse receives half the degrees as its first argument and the probability as
            // its target, matching the halving CHIDIST applies in the forward direction.
            double result = BETAINV.inverse(0.5d * degrees, 0, 1, 0.5d, probability, 2);
            if(Double.isInfinite(result) || Double.isNaN(result)) {
                throw new FunctionException((byte) 5);
            } 
            return new Double(result);
        } catch (FunctionException exc) {
            byte m_error = exc.m_error;
            return new ErrorValue(m_error);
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
    
    /** the arguments */
    private static final int[] argTypes = {1, 1};
}
