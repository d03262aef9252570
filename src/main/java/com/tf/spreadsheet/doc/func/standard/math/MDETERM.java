/*
 * Evaluates MDETERM. The argument is normalised into a RangeValue, given a number converter bound
 * to the workbook, and handed to MatrixUtil.determinant. A non-finite result becomes error code 5,
 * error ranges pass their own code through, and any unexpected throwable is logged and mapped to
 * error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.MatrixUtil;

/**
 * Returns the matrix determinant of an array.
 */
public class MDETERM extends AbstractFunction {

	private static final int argTypes[] = { 2 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(final Workbook workbook, Object[] args, int bc, int bs, int il, int ir, int contextRefId, byte contextType,
			boolean isArrayCell) {
		try {

			RangeValue rv = null;

			// A lone number becomes a one-cell range and an Object[][] array is wrapped; an
			// ErrorRange stops evaluation with its own code, and any other type yields code 2.
			if (args[0] instanceof Number) {
				rv = new RangeValue(args[0]);
			} else if (args[0] instanceof RangeValue) {
				rv = (RangeValue) args[0];
			} else if (args[0] instanceof Object[][]) {
				rv = new RangeValue((Object[][]) args[0]);
			} else if (args[0] instanceof ErrorRange) {
				return new ErrorValue(((ErrorRange) args[0]).getCode());
			} else {
				return new ErrorValue((byte) 2);
			}

			// The parsing option is read once, so the anonymous converter coerces every cell with
			// the same setting.
			final boolean parsing = workbook.getCalcOptions().isParsingEnabled();
			rv.numberConverter = new NumberConverter() {
				@Override
				public final double toNumber(Object object) {
					return ValueCoercer.toNumber(workbook, parsing, true, object);
				}
			};
			
			double d = determinant(rv);
			return new Double(d);
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}
	
	/**
	 * An overflowing or undefined determinant comes back as code 5 rather than as a numeric cell
	 * value.
	 */
	synchronized private static double determinant(RangeValue rv) throws FunctionException {
		double r = MatrixUtil.determinant(rv);
		if (Double.isInfinite(r) || Double.isNaN(r))
			throw new FunctionException((byte) 5);
		return r;
	}

	public MDETERM() {
		flags = 50;
		argumentClass = 17;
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

}
