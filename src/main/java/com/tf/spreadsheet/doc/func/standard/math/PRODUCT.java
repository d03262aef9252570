/*
 * Evaluates PRODUCT. The arguments are gathered through an ArgCollector set to leave out text and
 * booleans, and productOfValues multiplies whatever numbers the resulting FormulaSource yields. A
 * non-finite product gives error code 5, and unexpected throwables are logged and mapped to code
 * 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Multiplies all the numbers given as arguments and returns their product.
 */
public class PRODUCT extends AbstractFunction {

	private static final int argTypes[] = { 6 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(Workbook book, Object args[], int bc, int bs, int il, int ir, int contextReferenceId, byte contextReferenceType,
			boolean isArrayFunction) {
		try {
			ArgCollector collector = createCollector(book);
			collector.setPosition(bc, 2, 0);
			collector.setIncludeText(false);
			collector.setIncludeBooleans(false);
			// collectArguments feeds every argument through the collector and returns the source
			// iterated below.
			FormulaSource source = FunctionArgs.collectArguments(book, bc, args, collector);

			double result = productOfValues(source);
			return new Double(result);
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}

	/**
	 * An empty array returns 0 rather than the multiplicative identity 1; otherwise {2,3,4} gives
	 * 24.
	 */
	synchronized public static double product(double[] values) throws FunctionException {
		double r;
		if (values.length == 0) {
			r = 0.0;
		} else {
			r = 1.0;
			for (int i = 0, len = values.length; i < len; i++) {
				r *= values[i];
			}

			if (Double.isInfinite(r) || Double.isNaN(r))
				throw new FunctionException((byte) 5);
		}
		return r;
	}

	/**
	 * The count tracks how many numbers were multiplied, so a source with none returns 0 instead
	 * of the starting 1.0; for 2, 3 and 4 the result is 24.
	 */
	synchronized public static double productOfValues(FormulaSource args) throws FunctionException {
		double result = 1.0d;
		int count = 0;
		FormulaSource.ValueCursor c = args.iterator();
		while (c.hasNext()) {
			try {
				result *= c.nextNumber();
				count ++;
			} catch (SkipException se) {
				// values that cannot be used as numbers are left out of the product
			}
		}

		// Overflow is checked before the count test, so an overflowing product reports code 5.
		if (Double.isInfinite(result) || Double.isNaN(result))
			throw new FunctionException((byte) 5);

		return count > 0 ? result : 0d;
	}

	public PRODUCT() {
		argMode = 1;
		flags = 103;
		argumentClass = 1;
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
