/*
 * Computes the Poisson probability of exactly x events, or of at most x events when cumulative is
 * true, for a given mean. evaluate reads x as a number converted by toInt, reads the mean as a
 * number, and reads the cumulative flag through an ArgumentChecker. poisson then evaluates
 * mean^i·e^(−mean)/i!, either once or as a sum. factorial supplies i! from the shared static table
 * up to 32 and through logGamma above that. FunctionException codes become ErrorValue; other
 * Throwables are logged and become error code 2.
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
 * The POISSON function.
 * Returns the Poisson distribution. 
 * 
 */
public class POISSON extends AbstractFunction {
    private static final int[] ARG_TYPES = { 1, 1, 1 };

    /**
     * Initiates POISSON class with basic data.
     */
    public POISSON() {
        minArgs = 1;

        functionIndex = 36;
        category = 8;
    }

    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow,
            int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator ev = getArgEvaluator(wb);
            ev.setPosition(sheet, row, col);

            Double x = ev.toDouble(args[0]);
            int _x = toInt(x);
            double mean = ev.toDouble(args[1]);

            ArgumentChecker checker = createChecker(wb);
            checker.setPosition(sheet, row, col);
            boolean cumulative = checker.toBoolean(args[2]);

            return new Double(poisson(_x, mean, cumulative));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }
    
    private static double poisson(int x, double mean, boolean cumulative) throws FunctionException {
        double result = 0.0;

        // x must lie in 0..170 and the mean must be non-negative; otherwise error 5 is raised.
        if ((x < 0.0) || (x > 170) || (mean < 0.0)) {
            throw new FunctionException((byte) 5);
        } else {
            // e^(−mean) is computed once and reused in every term.
            double A = Math.exp(-mean);

            if (cumulative) {
                // The cumulative case sums the terms for 0..x. For example, mean 2 and x 1 give
                // e^−2·(1 + 2) ≈ 0.406.
                for (int i = 0; i <= x; i++) {
                    result += Math.pow(mean, i) * A / factorial(i);
                }
            } else {
                result = Math.pow(mean, x) * A / factorial(x);
            }
        }

        // A non-finite result, including a division by a factorial of 0.0, is reported as error 5.
        if (Double.isInfinite(result) || Double.isNaN(result))
            throw new FunctionException((byte) 5);
        
        return result;
    }

    // Factorials up to 12 are precomputed; the rest are filled in on demand.
    private static final double[] FACTORIAL_TABLE = { 1.0, 1.0, 2.0, 6.0, 24.0, 120.0, 720.0, 5040.0, 40320.0,
            362880.0, 3628800.0, 39916800.0, 479001600.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };
    /**
     * Synchronized because it writes into the shared static table. For x up to 32 it fills each
     * entry from 13 to x from the one before it, then reads entry x. Any exception leaves the
     * result at 0.0.
     */
    private static synchronized double factorial(int x) {
        double result = 0.0;

        try {
            if (x > 32) {
                // For larger x it uses x! = Γ(x+1) = exp(logGamma(x+1)).
                result = Math.exp(logGamma((double) x + 1.0));
            } else {
                for (int i = 12; i < x; i++) {
                    FACTORIAL_TABLE[i + 1] = (i + 1) * FACTORIAL_TABLE[i];
                }
                result = FACTORIAL_TABLE[x];
            }
        } catch (Exception ex) {            
        }

        return result;
    }

    /**
     * Approximates ln Γ(x) from a fixed series. It adds cof[j]/(x+j) for j = 1..6 to cof[0],
     * scales the sum by the last coefficient over x, takes the log, and subtracts x + 5.5 − (x +
     * 0.5)·ln(x + 5.5).
     */
    private static synchronized double logGamma(double x) throws FunctionException {
        double[] cof = { 1.000000000190015, 76.18009172947146, -86.50532032941678, 24.01409824083091,
                -1.231739572450155, 0.001208650973866179, -0.000005395239384953, 2.5066282746310007 };

        double temp = x + 5.5;
        temp -= (x + 0.5) * Math.log(temp); 
        double ser = cof[0];
        double denom = x;
        
        for (int j = 1; j <= 6; j++) {
            denom += 1.0;
            ser += cof[j] / denom;
        }
        
        double res = -temp + Math.log(cof[cof.length - 1] * ser / x);
        
        // A non-finite value raises error 5. factorial catches that exception and returns 0.0.
        if (Double.isInfinite(res) || Double.isNaN(res))
            throw new FunctionException((byte) 5);
        
        return res;
    }

    @Override
    public final int getResultType() {
        return 1;
    }
}
