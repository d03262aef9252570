/*
 * Computes the inverse of the lognormal distribution. The probability is mapped through the
 * inverse standard normal, and the result is exp(mean + stdDev * z). FunctionException codes
 * become ErrorValues, and other throwables are logged and give code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import lombok.SneakyThrows;

/**
 * A LOGINV function.
 */
public class LOGINV extends AbstractFunction {

    private static final int[] argTypes = { 1, 1, 1 };

    public LOGINV() {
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

            double p = eval.toDouble(cells[0]);
            double mean = eval.toDouble(cells[1]);
            double stdDev = eval.toDouble(cells[2]);

            return new Double(logNormalInv(p, mean, stdDev));
        } catch(FunctionException e) {
            byte errCode = e.m_error;
            return new ErrorValue(errCode);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * SneakyThrows lets the checked FunctionException leave without a throws clause, and evaluate
     * still catches it by type. For p 0.5 and mean 0, z is 0 and the result is exp(0) = 1 for any
     * stdDev.
     */
    @SneakyThrows
    private static double logNormalInv(double p, double mean, double stdDev) {
	    // p must lie strictly between 0 and 1, and stdDev must be positive.
	    if ( (p <= 0) || (p >= 1) || (stdDev <= 0) ) {
	    	throw new FunctionException((byte) 5);
	    }

	    double inv;

	    try {
            inv = NORMSINV.inverseStandardNormal(p);
        } catch(FunctionException e) {
            throw e;
        }

	    inv = Math.exp(mean + stdDev * inv);

	    // A mean or spread large enough to overflow exp, such as mean 1000, is reported as code 5
	    // rather than as infinity.
	    if (Double.isInfinite(inv) || Double.isNaN(inv)) {
	       throw new FunctionException((byte) 5);
	    }

	    return inv;
	}

    
	@Override
	public final int getResultType() {
		return 1;
	}
}
