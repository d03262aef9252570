/*
 * Computes the cumulative lognormal distribution at x as the standard normal CDF of (ln x - mean)
 * / stdDev. Before that it checks that x and stdDev are positive and that the mean lies within
 * 2^31 standard deviations of zero. Out-of-range input gives code 5, and unexpected throwables are
 * logged and give code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * A LOGNORMDIST function.
 */
public class LOGNORMDIST extends AbstractFunction {

    private static final int[] argTypes = { 1, 1, 1 };

    public LOGNORMDIST() {
        resultType = 1;
        flags = 10;
        argumentClass = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] cells, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgEvaluator eval = getArgEvaluator(workbook);
            eval.setPosition(sheet, row, col);

            double x = eval.toDouble(cells[0]);
            double mean = eval.toDouble(cells[1]);
            double stdDev = eval.toDouble(cells[2]);

            return new Double(logNormalCdf(x, mean, stdDev));
        } catch(FunctionException e) {
            byte errCode = e.m_error;
            return new ErrorValue(errCode);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    private static synchronized double logNormalCdf(double x, double mean, double stdDev) throws FunctionException {
        if (x <= 0 || stdDev <= 0) {
            throw new FunctionException((byte) 5);
        }
        // The bound scales with stdDev; with stdDev 1, the mean must lie strictly between
        // -2147483648 and 2147483648.
        double possitiveTest = Math.pow(2,31) * stdDev;
        double negativeTest = -1*Math.pow(2,31) * stdDev;
        if(mean >= possitiveTest || mean <= negativeTest) {
            throw new FunctionException((byte) 5);
        }
        // With x 1 and mean 0, ln x is 0 and the result is 0.5 for any stdDev.
        double result = NORMSDIST.standardNormalCdf((Math.log(x) - mean) / stdDev);
        // Probabilities below 1e-9 are reported as exactly 0.
        if (result < 0.000000001) {
            result = 0;
        }
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new FunctionException((byte) 5);
        }
        return result;
    }

    
	@Override
	public final int getResultType() {
		return 1;
	}
}
