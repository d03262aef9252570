/*
 * Averages the numbers that DFunction.selectNumbers finds in the chosen field of the selected
 * records. The sum is divided by their count. An empty selection becomes error code 1, and a
 * FunctionException from selection keeps its own code. Any other failure is traced and returned as
 * error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Database average: the mean of the numbers in one field of the records that the criteria range
 * selects; #DIV/0! when there are none.
 */
public class DAVERAGE extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			double[] numbers = selectNumbers(book, argumentValues, sheetIndex);
			// This check comes before the division because with no numbers the average would be
			// 0/0, a NaN rather than an error value.
			if (numbers.length == 0) {
				throw new FunctionException((byte) 1);
			}
			double sum = 0;
			for (double d : numbers) {
				sum += d;
			}
			return Double.valueOf(sum / numbers.length);
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DAVERAGE() {
		resultType = 1;
	}
}
