/*
 * Returns the field's value from the single record that DFunction.selectField leaves. No record
 * gives error code 2, and several give code 5.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Database get: the field's value of the one record that the criteria range selects; #VALUE! when
 * none is selected, #NUM! when several are.
 */
public class DGET extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			DatabaseCriteria column = selectField(book, argumentValues, sheetIndex);
			if (column.rowCount() != 1) {
				throw new FunctionException((byte) (column.rowCount() == 0 ? 2 : 5));
			}
			Object value = column.rowAt(0).getValue(0);
			// A null field value comes back as 0, while text and other values are returned as they
			// are.
			return value == null ? Double.valueOf(0) : value;
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DGET() {
		resultType = 1;
	}
}
