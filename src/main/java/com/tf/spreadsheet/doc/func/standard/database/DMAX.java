/*
 * Finds the largest number that DFunction.selectNumbers returns for the selected records' field by
 * folding with Math.max. Text and null values in the field never take part.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Database maximum: the largest number in one field of the records that the criteria range
 * selects; 0 when there are none.
 */
public class DMAX extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			double[] numbers = selectNumbers(book, argumentValues, sheetIndex);
			// Seeding with negative infinity lets any number win, negatives included: {-3, -7}
			// gives -3. Only an empty selection falls back to 0.
			double max = numbers.length == 0 ? 0 : Double.NEGATIVE_INFINITY;
			for (double d : numbers) {
				max = Math.max(max, d);
			}
			return Double.valueOf(max);
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DMAX() {
		resultType = 1;
	}
}
