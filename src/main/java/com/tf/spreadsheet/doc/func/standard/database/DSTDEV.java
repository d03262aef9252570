/*
 * Takes the square root of VAR.variance over the numbers of the selected records' field. The
 * sample variance, and what happens for too few values, is left entirely to VAR.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.VAR;

/**
 * Database standard deviation of a sample: the numbers in one field of the records that the criteria
 * range selects; #DIV/0! for fewer than two.
 */
public class DSTDEV extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			// A FunctionException from selection or from VAR.variance becomes its error value,
			// while other throwables are traced and give code 2.
			return Double.valueOf(Math.sqrt(VAR.variance(selectNumbers(book, argumentValues, sheetIndex))));
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DSTDEV() {
		resultType = 1;
	}
}
