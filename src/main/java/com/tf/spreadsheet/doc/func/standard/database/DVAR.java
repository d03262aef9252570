/*
 * Computes the variance of one field over the database records that satisfy a criteria range. The
 * database and criteria ranges are each wrapped in a DatabaseCriteria, and both share one
 * FormulaEvaluator. The database object filters its records by the criteria and returns the
 * numbers of the chosen field, and VAR.variance reduces those numbers to the result. A
 * FunctionException becomes an ErrorValue carrying its code, and any other throwable is logged and
 * becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.VAR;

public class DVAR extends DFunction {
	@Override
	protected final Object evaluate(Workbook book, Object[] argumentValues, int sheetIndex, int rowIndex, int colIndex, 
			int argumentsLength, int functionArgumentClasses, byte method, boolean isArray) {
		try {
			checkArguments(argumentValues);

			CellArea databaseRange = toArea(argumentValues[0]);
			// A String field is matched against the database's header row, and a Number is taken
			// as a 1-based column index.
			Object field = resolveValue(book, sheetIndex, argumentValues[1]);
			CellArea criteriaRange = toArea(argumentValues[2]);

			// Returned unchanged when the field is neither a String nor a Number.
			double result = -1.0;

			DatabaseCriteria database, criteria;
			FormulaEvaluator evaluator = new FormulaEvaluator(book);

			// Database
			int databaseSheetIndex = databaseRange instanceof RefValue 
				? ((RefValue)databaseRange).firstSheet : sheetIndex;

			// Each range is read from its RefValue's first sheet, or from the formula's own sheet
			// when it is not a RefValue.
			database = new DatabaseCriteria(book, databaseSheetIndex, 
					databaseRange, evaluator
			);

			// Criteria (User can use cell-value or formula)
			int criteriaSheetIndex = criteriaRange instanceof RefValue 
				? ((RefValue)criteriaRange).firstSheet : sheetIndex;

			criteria = new DatabaseCriteria(book, criteriaSheetIndex,
					criteriaRange, evaluator, true
			);

			// Find field
			if (field instanceof String) {
				double[] doubles = database.numbersForField((String)field, criteria);
				// Null means that no header matched the field, or that the criteria range has only
				// its header row.
				if (doubles == null) {
					throw new FunctionException((byte) 2);
				}
				result = VAR.variance(doubles);
			}
			else if (field instanceof Number) {
				// A column number of 0 or less also yields null here.
				double[] doubles = database.numbersForColumn(toInt((Number)field), criteria);
				if (doubles == null) {
					throw new FunctionException((byte) 2);
				}
				result = VAR.variance(doubles);
			}

			return new Double(result);
		} 
		catch (FunctionException error) {
			return new ErrorValue(error.m_error);
		}
		catch (Throwable exception) {
			TFLog.trace(TFLog.Category.CALC, exception.getMessage(), exception);
			return new ErrorValue((byte) 2);
		}
	}

	public DVAR() {
		resultType = 1;
		argumentClass = 0x4d;
		argumentClass = 0x1c;
	}
}
