/*
 * Counts the selected records whose field holds a java.lang.Number, by calling
 * DFunction.countRecords with numbers set to true and wrapping the int in a Double.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Database count: how many of the records that the criteria range selects hold a number in the
 * field; with the field left out, how many records it selects.
 */
public class DCOUNT extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			// With the field argument missing, countRecords ignores what the field holds and
			// counts every selected record, so records with only text in it count too.
			return Double.valueOf(countRecords(book, argumentValues, sheetIndex, true));
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DCOUNT() {
		resultType = 1;
	}
}
