package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns number logarithm in a specific base. You can use the LOG function to calculate the logarithm of a number
 * when the known result is x and the base is b (b^x = Number). For example, LOG(8,2) equals 3 because 2 raised to
 * the third power (x=3) equals 8 (b=2).
 * 
 * @see LOG10
 */
public class LOG extends AbstractFunction {

	private static final int argTypes[] = { 1, 1 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(Workbook book, Object args[], int bc, int bs, int il, int ir, int refId, byte refType, boolean noResult) {
		try {
			ArgEvaluator eval = getArgEvaluator(book);
			eval.setPosition(bc, bs, il);

			double number = eval.toDouble(args[0]);
			// The base defaults to 10 when only the number is given.
			double base = 10.0;
			if (args.length == 2) {
				base = eval.toDouble(args[1]);
			}

			// This is checked before base 1, so LOG(0, 1) gives error code 5, not 1.
			if (number <= 0 || base <= 0) {
				throw new FunctionException((byte) 5);
			}
			// Base 1 would divide by ln(1) = 0.
			if (base == 1.0) {
				throw new FunctionException((byte) 1);
			}
			// Change of base, for example ln 8 / ln 2 = 3. Rounding can leave the result a hair
			// away from a whole number.
			return new Double(Math.log(number) / Math.log(base));
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	public LOG() {
		argMode = 1;
		flags = 6;
		argumentClass = 1;
	}

	@Override
	public final int getResultType() {
		return 1;
	}
}
