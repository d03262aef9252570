/*
 * Evaluates ODD. The argument is converted through the ArgEvaluator and rounded away from zero,
 * then moved one step further from zero if it lands on an even integer. Non-finite results give
 * error code 5.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns number rounded away from zero to the nearest odd integer.
 */
public class ODD extends AbstractFunction {

	private static final int argTypes[] = { 1 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(Workbook book, Object args[], int from, int bc, int il, int ir, int contextReferenceId,
	        byte contextReferenceType, boolean isArrayFunction) {
		try {
			ArgEvaluator eval = getArgEvaluator(book);
			eval.setPosition(from, bc, il);
			double v = eval.toDouble(args[0]);
			// Zero counts as positive, so ODD(0) becomes 1; -2 floors to -2 and steps to -3, while
			// 2.1 rounds up to 3 and stays there.
			boolean isPlus = (v >= 0); // if v is negative, we round down
			v = !isPlus ? Math.floor(v) : Math.ceil(v);

			if (isPlus) {
				if (v % 2 == 0) {
					v += 1;
				}
			} else {
				if (v % 2 == 0) {
					v -= 1; // make it closest odd.
				}
			}

			// Infinite input stays infinite and NaN stays NaN through the steps above, so both
			// reach this check.
			if (Double.isInfinite(v) || Double.isNaN(v))
				throw new FunctionException((byte) 5);

			return new Double(v);
		} catch (FunctionException fe) {
			byte errorType = fe.m_error;

			return new ErrorValue(errorType);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}

	}

	public ODD() {
		flags = 0;
		argumentClass = 1;
	}

	@Override
	public final int getResultType() {
		return 1;
	}
}
