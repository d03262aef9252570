/*
 * Supplies the RADIANS function. evaluate gets an ArgEvaluator for the workbook, sets its
 * position, and converts the single argument to a double. toRadians then multiplies that value by
 * a fixed factor and rejects any result that is not finite. A FunctionException becomes an error
 * value carrying its code, and any other throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Converts degrees to radians.
 */
public class RADIANS extends AbstractFunction {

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
			double v = toRadians(eval.toDouble(args[0]));
			return new Double(v);
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	/**
	 * An infinite or NaN argument also fails the check here, because multiplying it by the factor
	 * keeps it non-finite.
	 */
	private synchronized static double toRadians(double d) throws FunctionException {
		// The factor is pi/180 to 15 significant digits; for example, 180 gives about
		// 3.14159265358979.
		double r = d * 0.0174532925199433;

		// Very large inputs can overflow to infinity, which gives error code 5.
		if (Double.isInfinite(r) || Double.isNaN(r))
			throw new FunctionException((byte) 5);

		return r;
	}

	public RADIANS() {
		flags = 0;
		argumentClass = 1;
	}

	@Override
	public final int getResultType() {
		return 1;
	}
}
