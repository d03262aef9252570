/*
 * Multiplies the numbers from the selected records' field by handing the array from
 * DFunction.selectNumbers to PRODUCT.product. The arithmetic, including what an empty array
 * yields, is therefore the same as for PRODUCT.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.standard.math.PRODUCT;

/**
 * Database product: the numbers in one field of the records that the criteria range selects,
 * multiplied; 0 when there are none, as PRODUCT.
 */
public class DPRODUCT extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex,
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			// Selection errors come back with their own code. Any other exception, including one
			// from PRODUCT.product, is traced under CALC and becomes error code 2.
			return Double.valueOf(PRODUCT.product(selectNumbers(book, argumentValues, sheetIndex)));
		} catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		} catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DPRODUCT() {
		resultType = 1;
	}
}
