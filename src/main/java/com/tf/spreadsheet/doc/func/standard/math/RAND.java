/*
 * Evaluates RAND by returning Math.random(), a double in [0, 1), without reading any arguments; an
 * unexpected throwable is logged and mapped to error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * Returns a random number between 0 and 1.
 */
public class RAND extends AbstractFunction {

	private static final int argTypes[] = {};

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(Workbook book, Object args[], int from, int bc, int il, int ir, int contextRefId, byte contextType, boolean isArrayCell) {
		try {
			return new Double(Math.random());
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	public RAND() {
		flags = 3;
		argumentClass = 0;
	}

	@Override
	public final int getResultType() {
		return 1;
	}

	@Override
	public final boolean acceptsArrays() {
		return true;
	}

	@Override
	public final boolean isScalarOnly() {
		return false;
	}

	/**
	 * Returning true marks the result as changing between evaluations, since Math.random yields a
	 * new value on each call and there is no input to depend on.
	 */
	@Override
	public final boolean isVolatile() {
		return true;
	}
}
