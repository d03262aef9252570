/*
 * Fits an exponential curve by taking logs of the known y values and running the LINEST regression
 * on them. e is then raised to each value in the first output row, so the logged coefficients
 * become base and factors. Arguments are read as in LINEST, with the same converter that turns
 * ErrorRange values into a FunctionException and the same default x sequence 1, 2, .... A
 * FunctionException from any step becomes an ErrorValue with its code.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

import lombok.SneakyThrows;

public class LOGEST extends AbstractFunction {
	private static final int[] argTypes = { 3, 3, 3, 3 };

	private static final int[] resultTypes = { 2, 2, 1, 1 };

	public LOGEST() {
		resultType = 1;
		flags = 69;
		argumentClass = 31;
	}

	@Override
	public final int getResultType() {
		return 2;
	}

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	public final int[] getResultTypes() {
		return resultTypes;
	}

	@Override
	protected final Object evaluate(Workbook workbook, Object[] cells, int sheet,
			int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
		Object[][] finalResult = null;
		RangeValue yRange = null;				
		RangeValue xRange = null;				
		
		boolean isTrue = true;
		boolean isFalse = false;

		try {
			yRange = MatrixHelper.toArrayValue(workbook, sheet, cells[0]);

			if (cells.length > 1) {
				if (cells[1] != null && !(cells[1] instanceof BlankArg)) {
					xRange = MatrixHelper.toArrayValue(workbook, sheet, cells[1]);
				}
				if (cells.length > 2) {
					if (cells[2] instanceof BlankArg) {
						isTrue = true;
					} else {
						isTrue = ValueCoercer.toBoolean(false, ValueResolver.resolve(workbook, sheet, cells[2], 0, 0));
					}
					if (cells.length > 3 && !(cells[3] instanceof BlankArg)) {
						isFalse = ValueCoercer.toBoolean(
								false,
								ValueResolver.resolve(workbook, sheet, cells[3], 0, 0));
					}
				}
			}

			final Workbook fworkbook = workbook;
			NumberConverter conv = new NumberConverter() {
				@Override
				@SneakyThrows
				public double toNumber(Object obj) {
					boolean strict = fworkbook.getCalcOptions().isStrict();
					if (obj instanceof ErrorRange) {
						throw new FunctionException(((ErrorRange) obj).getCode());
					} else {
						return ValueCoercer.toNumber(fworkbook, strict, false, obj);
					}
				}
			};
			// The converter is attached to the untransformed y range, which is the range
			// logTransform receives.
			yRange.numberConverter = conv;
			if (xRange == null) {
				// The default sequence is sized from the y range, with one entry per y element.
				xRange = MatrixHelper.sequence(MatrixHelper.countElements(yRange));
			}
			xRange.numberConverter = conv;
			// The regression runs on ln y. When statistics are on, rows 1 to 4 therefore describe
			// the log-scale fit and are not exponentiated.
			Object[][] ans = LINEST.linestStats(MatrixHelper.logTransform(yRange, 0), xRange, isTrue, isFalse);

			finalResult = ans;
			Object[][] myFinalResult = finalResult;
			// Every entry of row 0 is exponentiated, turning the logged coefficients into
			// factors. For example, 0.693 becomes about 2.
			for (int k = 0; k < myFinalResult[0].length; k++) {
				myFinalResult[0][k] = new Double(Math.exp((((Double) myFinalResult[0][k]).doubleValue())));
			}
			// After exponentiation, any NaN in the output becomes ErrorValue code 6, including the
			// NaN fillers from computeStats.
			for (int m = 0; m < myFinalResult.length; m++) {
				for (int n = 0; n < myFinalResult[0].length; n++) {
					if (Double.isNaN(((Number)myFinalResult[m][n]).doubleValue()) == true) {
						myFinalResult[m][n] = new ErrorValue((byte) 6);
					}
				}
			}
		} catch (FunctionException e) {
			return new ErrorValue(e.m_error);
		}

		return finalResult;
	}
}
