package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns number rounded up to the nearest even integer. You can use this
 * function for processing items that come in twos. For example, a packing crate
 * accepts rows of one or two items. The crate is full when the number of items,
 * rounded up to the nearest two, matches the crate's capacity.
 * 
 * @see ODD
 */
public class EVEN extends AbstractFunction {

	private static final int argTypes[] = { 1 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(Workbook book, Object args[], int from, int bc, int il, int ir, int contextRefId, byte contextType, boolean isArrayCell) {
		try {
			ArgEvaluator eval = getArgEvaluator(book);
			eval.setPosition(from, bc, il);
			double v = eval.toDouble(args[0]);
			return new Double(roundToEven(v));
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	/**
	 * Rounds away from zero to an even integer. The sign is removed first so that ceil always
	 * moves away from zero; for example, -2.5 becomes 2.5, then 3, then 4, and finally -4.
	 */
	private synchronized static double roundToEven(double d) throws FunctionException {

		double r = d;
		boolean negative = false;

		if (r < 0) {
			r = -r;
			negative = true;
		}

		r = Math.ceil(r);
		// IEEEremainder(r, 2) is 0 for even values and ±1 for odd ones, so only odd values gain 1.
		// For example, 3 gives -1, so the result is 4.
		r += Math.IEEEremainder(r, 2.0) == 0 ? 0 : 1.0;

		if (negative) {
			r = -r;
		}

		// An infinite or NaN input survives the steps above and is reported as error code 5.
		if (Double.isInfinite(r) || Double.isNaN(r))
			throw new FunctionException((byte) 5);

		return r;
	}

	public EVEN() {
		flags = 0;
		argumentClass = 1;
	}

	@Override
	public final int getResultType() {
		return 1;
	}
}
