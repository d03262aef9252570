/*
 * Finds the smallest number that DFunction.selectNumbers returns for the selected records' field
 * by folding with Math.min. Text and null values in the field never take part.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Database minimum: the smallest number in one field of the records that the criteria range
 * selects; 0 when there are none.
 */
public class DMIN extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			double[] numbers = selectNumbers(book, argumentValues, sheetIndex);
			// Seeding with positive infinity lets any number win, large ones included: {4, 9}
			// gives 4. Only an empty selection falls back to 0.
			double min = numbers.length == 0 ? 0 : Double.POSITIVE_INFINITY;
			for (double d : numbers) {
				min = Math.min(min, d);
			}
			return Double.valueOf(min);
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DMIN() {
		resultType = 1;
	}
}
