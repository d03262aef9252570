/*
 * Evaluates three scalar arguments (x, degrees of freedom and tails), checks their ranges, and
 * passes df/2, 1/2 and df/(x² + df) to BETADIST.compute. That result is returned as is when tails
 * is 2 and halved when tails is exactly 1. FunctionException codes become ErrorValues; other
 * failures are logged and reported as error 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns the probability of Student's t-distribution.
 */
public class TDIST extends AbstractFunction {
    
    private static final int[] argumentTypes = {1, 1, 1};
    
    public TDIST() {
        minArgs = 1;
        functionIndex = 10;
        resultType = 1;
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
            ArgEvaluator argEv = getArgEvaluator(book);
            argEv.setPosition(x, y, rangeType);
            double x_value = argEv.toDouble(args[0]);
            double dfreedom = argEv.toDouble(args[1]);
            double tails = argEv.toDouble(args[2]);
            
            // Negative x, fewer than one degree of freedom, or tails outside [1, 2] is error 5. A
            // fractional tails value such as 1.5 passes and is treated like 2, because only
            // exactly 1.0 is halved.
            if (x_value < 0 || dfreedom < 1 || tails < 1 || tails > 2) {
                throw new FunctionException((byte) 5);
            }
            
            // For x = 2 and df = 4 this is 4 / (4 + 4) = 0.5; larger x moves it toward 0.
            double calcX = dfreedom / (x_value * x_value + dfreedom);
            double prob = BETADIST.compute(dfreedom * 0.5, 0.5, calcX);
            
            if (tails == 1.0) {
                prob = 0.5 * prob;
            }
            
            // A NaN or infinite result from the beta computation is reported as error 5.
            if (Double.isNaN(prob) || Double.isInfinite(prob)) {
                throw new FunctionException((byte) 5);
            }
            
            return new Double(prob);
            
        } catch (FunctionException ex) {
            byte error = ex.m_error;
            return new ErrorValue(error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
