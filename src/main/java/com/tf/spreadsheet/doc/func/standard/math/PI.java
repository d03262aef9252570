/*
 * Supplies the PI function, which takes no arguments and returns Math.PI as a Double; an
 * unexpected throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * Returns pi.
 */
public class PI extends AbstractFunction {

	/**
	 * Takes no arguments, so args is never read.
	 */
	private static final int argTypes[] = {};

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(Workbook book, Object args[], int bc, int bs, int il, int ir, int refId, byte refType, boolean noResult) {
		try {
			// Math.PI is the double nearest pi, 3.141592653589793.
			return new Double(Math.PI);

		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	public PI() {
		// These flag and argumentClass values match RAND, the other argument-free function in this
		// package.
		flags = 3;
		argumentClass = 0;
	}

	@Override
	public final int getResultType() {
		return 1;
	}
}
