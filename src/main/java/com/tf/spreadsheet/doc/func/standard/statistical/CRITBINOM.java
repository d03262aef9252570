/*
 * Finds the smallest number of successes whose cumulative binomial probability reaches alpha.
 * evaluate reads trials, success probability and alpha through an ArgEvaluator positioned at the
 * current cell, passes them to criticalTrials, and turns any FunctionException into an ErrorValue
 * carrying its code.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>CRITBINOM</name>
<format>(<arg type="Double">trials</arg>, <arg type="Double">probability success</arg>, <arg type="Double">alpha</arg>)</format>
<description>This function returns the smallest value for which the cumulative binomial distribution is greater than or equal to alpha.</description>
</detail>*/

public class CRITBINOM extends AbstractFunction {

    /**
     * One argument type code per parameter, handed out by getArgTypes.
     */
    private static final int[] paramTypes = { 1, 1, 1 };


    public CRITBINOM(){

        resultType = 0x01;

        flags = 0x0a;

        category = 0x01;
    }

    @Override
    public final int[] getArgTypes(){

        return paramTypes;
    }

    @Override
    protected final Object evaluate(Workbook p_book, Object params[], int newRow, int newCol,
                                             int extraFuncId, int extraCol, int extraRow,
                                             byte af, boolean async) {

        // The trials argument is evaluated as a double and converted to a whole number with toInt
        // before use.
        try {
            // make an argument evaluator obtained from the given book object
            ArgEvaluator ae = getArgEvaluator(p_book);

            // currently working cell
            ae.setPosition(newRow, newCol, extraFuncId);

            // process separated parameters
            int trials = toInt(Double.valueOf(ae.toDouble(params[0])));
            double prob = ae.toDouble(params[1]);
            double alpha = ae.toDouble(params[2]);

            return new Double(criticalTrials(trials, prob, alpha));
         } catch (FunctionException fre) {
             return new ErrorValue(fre.m_error);
         } catch (Throwable t) {
             // Any other failure is logged under the calculation category and reported as error
             // code 2.
             TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
             return new ErrorValue((byte)2);
         }
    }

    /**
     * Adds the terms comb·sn^i·(1−sn)^(n−i) for i = 0, 1, ... and returns the first i at which the
     * running sum reaches a. For n = 2, sn = 0.5, a = 0.6 with coefficients 1 and 2, the sum is
     * 0.25 after i = 0 and 0.75 after i = 1, so 1 is returned.
     */
    private static double criticalTrials(int n, double sn, double a) throws FunctionException {

        // Negative trials, or a probability or alpha outside the open interval (0, 1), give error
        // code 5.
        if ((n < 0) || (sn <= 0) || (sn >= 1) || (a <= 0) || (a >= 1))
            throw new FunctionException((byte)5);

        double temp = 0.0;
        for (int i = 0; i <= n; i++) {
            double comb = Combinatorics.combination(i, n);
            temp += comb * Math.pow(sn, i) * Math.pow((1 - sn), (n - i));
            // The comparison comes first; a NaN sum fails it and is reported as error code 5 by
            // the next branch.
            if (temp >= a)
                return i;
            else if (Double.isInfinite(temp) || Double.isNaN(temp))
                throw new FunctionException((byte)5);
        }
        // Reached only when the sum of all n+1 terms stays below a; the sum itself is returned,
        // not an index.
        return temp;
    }

    @Override
    public final int getResultType(){
        return 1;
    }
}
