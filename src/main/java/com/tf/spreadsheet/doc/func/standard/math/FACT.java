package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.standard.statistical.GAMMALN;

/**
 * Returns the factorial of a number, that is <tt>1*2*...*(number-1)*<i>number</i></tt>.
 */
public class FACT extends AbstractFunction {

	private static final int argTypes[] = { 1 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(Workbook book, Object args[], int bc, int bs, int il, int ir, int refId, byte refType, boolean noResult) {
		try {
			ArgEvaluator eval = getArgEvaluator(book);
			eval.setPosition(bc, bs, il);

			int n = toInt(Double.valueOf(eval.toDouble(args[0])));
			return new Double(factorial(n));
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	/**
	 * This method calculates the factorial, using the gamma function for the range check.
	 * 
	 * @param number the integer value
	 */
	public final static double factorial(int number) throws FunctionException {
		// exp(logGamma(n + 1)) is used for the range check; for non-negative n the product
		// 1*2*...*n is returned, so 5 gives exactly 120.
		double r = Math.exp(GAMMALN.logGamma((double) (number + 1)));
		// Large n overflows exp to infinity, which becomes error code 5 instead of being returned.
		if (Double.isInfinite(r) || Double.isNaN(r))
			throw new FunctionException((byte) 5);
		if (number >= 0) {
			r = 1;
			for (int i = 2; i <= number; i++)
				r *= i;
		}
		return r;
	}

	public FACT() {
		flags = 0;
		argumentClass = 1;
	}

	@Override
	public final int getResultType() {
		return 1;
	}
}
