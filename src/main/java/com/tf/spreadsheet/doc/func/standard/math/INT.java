/*
 * Evaluates the spreadsheet INT function. The single argument is converted to a double through the
 * workbook's ArgEvaluator and floored toward negative infinity. Evaluator failures come back as
 * their own error code, and any other throwable is logged and returned as error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Rounds a number down to the nearest integer. eg : INT(8.9) equals 8, INT(-8.9) equals -9.
 */
public class INT extends AbstractFunction {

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

			double v = eval.toDouble(args[0]);
			return new Double(floor(v));
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	/**
	 * Delegates to Math.floor, so -0.5 gives -1.0 and whole numbers come back unchanged.
	 */
	synchronized public static double floor(double v) {
		return Math.floor(v);
	}

	public INT() {
		flags = 0;
		argumentClass = 1;
	}

	@Override
	public final int getResultType() {
		return 1;
	}
}
