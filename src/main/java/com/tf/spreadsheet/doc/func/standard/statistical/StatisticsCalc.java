package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.SUM;
import com.tf.spreadsheet.doc.func.standard.math.SUMSQ;

/**
 * some common statistics query routine
 * doing some calculation with general formula
 */
public final class StatisticsCalc {
    
    /**
     * computes the sample variance of the given source with this formula
     * 
     * <code>n Σx^2 - (Σx)^2
     *      ----------------
     *      n(n-1)
     * </code><br><br>
     * 
     * @param source values to examine
     * @return double form sample variance
     */
    public static synchronized double variance(FormulaSource source) throws FunctionException {

        // calculate sample variance
        double sum = SUM.sum(source);
        // Example: 2, 4, 6 give n = 3, Σx = 12, Σx² = 56, so (3·56 − 144) / (3·2) = 24 / 6 = 4.
        double ssq = SUMSQ.sumOfSquaresOfPairs(source);
        int n = source.size();
        double stdParam = n * ssq - (sum * sum);
        // n of 0 or 1 makes this zero, which raises error code 1 below.
        double stdParam2 = n * (n - 1);
        double variance;
        
        // we can't divide by zero here
        if (stdParam2 == 0.0d) {
            throw new FunctionException((byte) 1);
        } else {
            variance = stdParam / stdParam2;
        }
        
        // Large sums can still give an infinite or NaN quotient; those raise error code 5.
        if (Double.isInfinite(variance) || Double.isNaN(variance)) {
            throw new FunctionException((byte) 5);
        }
        
        return variance;
    }
    
    /**
     * compute the sample variances of two ranges
     * 
     * @param xis x-range
     * @param yis y-range
     * @param linearRegression receives the sample variances of x and y
     * @return number of values
     * @throws FunctionException
     */
    public static synchronized int computeRegression(
        FormulaSource xis, FormulaSource yis, double[] linearRegression)
        throws FunctionException {
        
        double[] linearParam = new double[2];
        double[] ssq = new double[2];
        
        // The formulas below treat linearParam as the sums of x and y and ssq as their sums of
        // squares; num is the count of values.
        int num = SUM.sumPairs( xis, yis, linearParam );
	    SUMSQ.sumOfSquaresOfTwoRanges( xis, yis, ssq );
	  
        // calculate sample variances
	    double linearParam1 = (ssq[0] * num) - (linearParam[0] * linearParam[0]);
        // Zero when num is 0 or 1, which raises error code 1; results land in linearRegression[0]
        // for x and linearRegression[1] for y.
        double stdParam2    = (num - 1) * num;
        double linearParam2 = (num * ssq[1]) - (linearParam[1] * linearParam[1]);
        
        // we can't divide by zero here
        if( stdParam2 == 0d || stdParam2 == 0d ) {
            throw new FunctionException( (byte) 1 );
        } else {
            linearRegression[0] = linearParam1 / stdParam2;
            linearRegression[1] = linearParam2 / stdParam2;
        }
        
        // Any infinite or NaN variance raises error code 5, after both outputs have already been
        // written.
        if(    Double.isInfinite( linearRegression[0] ) 
            || Double.isNaN( linearRegression[0]     ) 
            || Double.isInfinite( linearRegression[1] ) 
            || Double.isNaN( linearRegression[1] )) {
            throw new FunctionException( (byte) 5 );
        }
        
        return num;
    }
    
    
}
