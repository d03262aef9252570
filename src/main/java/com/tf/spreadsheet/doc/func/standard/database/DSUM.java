/*
 * Adds up the numbers that DFunction.selectNumbers finds in the field of the selected records.
 * Text and null values are skipped, and an empty selection sums to 0 rather than an error.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Database sum: the numbers in one field of the records that the criteria range selects.
 */
public class DSUM extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			double sum = 0;
			// The values are summed in record order. A FunctionException from selection, such as a
			// field naming no column, returns its error instead of a sum.
			for (double d : selectNumbers(book, argumentValues, sheetIndex)) {
				sum += d;
			}
			return Double.valueOf(sum);
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DSUM() {
		resultType = 1;
	}
}
