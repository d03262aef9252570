/*
 * Computes the binomial probability for a spreadsheet formula: evaluate reads the success count,
 * trial count, per-trial probability and cumulative flag from the four arguments, then hands them
 * to binomialDistribution, which sums the distribution terms. A FunctionException becomes an
 * ErrorValue carrying its code, and any other failure is logged and returned as error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.ArgumentChecker;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Calculates probabilities from binomial distribution.
 */
public class BINOMDIST extends AbstractFunction {
    
    /**
     * Constructs this function
     */
    public BINOMDIST() {
        resultType = 1;
        helpId = 35;
        flags = 9;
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
            int numberS =  toInt(Double.valueOf(evaluator.toDouble(args[0]))); 
            int trials = toInt(Double.valueOf(evaluator.toDouble(args[1])));
            double probability = evaluator.toDouble(args[2]);
            ArgumentChecker checker = createChecker(book);
            checker.setPosition(sheet, row, col);
            // The cumulative flag is read through an ArgumentChecker rather than the evaluator,
            // positioned at the same cell.
            boolean cumulative = checker.toBoolean(args[3]);
            return new Double(binomialDistribution(numberS, trials , probability, cumulative));
           
        } catch (FunctionException exc) {
            return new ErrorValue(exc.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }
    /**
     * Calculates binomial distribution.
     * @param numberS numer of successes
     * @param trials number of independent trials
     * @param probability the probability of succes on each trial
     * @param cumulative TRUE calculates the the cumulative distribution function, FALSE calculates mass function.
     * @return the probability
     * @throws FunctionException 
     */
    private static double binomialDistribution(int numberS, int trials, double probability, boolean cumulative) throws FunctionException {
        // Rejects a negative success count, more successes than trials, or a probability outside
        // [0, 1], all with error code 5; once numberS is known to be non-negative, the trials <
        // numberS test also catches a negative trial count.
        if(numberS < 0  || trials < numberS || probability < 0 || probability > 1 ) {
            throw new FunctionException((byte) 5);
        }
            double sum = 0;
        // With cumulative set, the loop sums every term from x = 0 up to numberS, giving the
        // distribution function; otherwise it starts at numberS and adds one term, the mass at
        // that count. For numberS 2, TRUE adds the terms for 0, 1 and 2, and FALSE adds only the
        // term for 2.
        for(int x = (cumulative ? 0 : numberS); x <= numberS; x++ ) {
            // Each term multiplies the combination factor from Combinatorics by probability^x and
            // by (1 - probability)^(trials - x).
            sum += Combinatorics.combination(x, trials) * Math.pow(probability, x) * Math.pow((1-probability), (trials - x));
        }
        // An overflowing or undefined sum is reported as error code 5 rather than returned as a
        // number.
        if(Double.isInfinite(sum) || Double.isNaN(sum)){
            throw new FunctionException((byte) 5);
        }
        return sum;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getForceScalarArgMask() {
        return 1;
    }
    
    private static final int[] argTypes = {1, 1, 1, 1};
}
