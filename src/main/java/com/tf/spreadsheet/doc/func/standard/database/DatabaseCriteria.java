/*
 * Wraps a sheet range whose first row holds field titles and whose remaining rows are records, and
 * answers the database functions' queries against it. filterByCriteria tests every record against
 * each row of a second instance built over the criteria range. Within one criteria row all columns
 * must match, and a record that matches any criteria row is kept once. The result shares the same
 * range but carries selectedRows, and columnRange then narrows it to a single field whose value 0
 * the numbers and count methods read. Text conditions have their separators rewritten from the
 * default locale to US ones before comparison.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.FormulaCell;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.LocaleFormat;
import com.tf.spreadsheet.doc.formula.Calculator;
import com.tf.spreadsheet.doc.formula.CellSource;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;
import com.tf.spreadsheet.doc.formula.FormulaShifter;
import com.tf.spreadsheet.doc.formula.LabelFormulaException;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.TextMatcher;

import java.nio.channels.IllegalSelectorException;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

public final class DatabaseCriteria {

	private Workbook book;
	/** the sheet index. */
	private int sheetIndex;

	/** the reference value of database. */
	private RangeValue table;

	/** the evaluator to evaluate the formula. */
	private FormulaEvaluator evaluator;

	/**
	 * Identity sentinels for the scanner in localizeFormula, compared only with ==; functionState
	 * is pushed when '(' opens directly after a name.
	 */
	private final Object plainState = new Object();
	private final Object operandState = new Object();
	private final Object numberState = new Object();
	private final Object functionState = new Object();

	/** The default format. */
	LocaleFormat defaultFormat = new LocaleFormat();
	/** The US English format. */
	LocaleFormat usFormat = new LocaleFormat(new Locale("en_US"));

	/** flag of using values. */
	private boolean useValues;
	/** selected rows. */
	private int[] selectedRows;

	/**
	 * With useValues set, every row returned by rowAt has readCells set.
	 */
	public DatabaseCriteria(Workbook doc, int sheetIndex, CellArea rangeRef, FormulaEvaluator evaluator, boolean useValues) {
		this.initialize(doc, sheetIndex, new RangeValue(doc.getSheet(sheetIndex), rangeRef), evaluator);
		this.useValues = useValues;
	}

	private DatabaseCriteria(Workbook doc, int sheetIndex, RangeValue table, FormulaEvaluator evaluator) {
		this.initialize(doc, sheetIndex, table, evaluator);
	}

	/**
	 * selectedRows holds 0-based record indexes into table, with the header excluded; null means
	 * every record, as rowAt and rowCount show.
	 */
	private DatabaseCriteria(Workbook doc, int sheetIndex, RangeValue table, FormulaEvaluator evaluator, int[] selectedRows) {
		this.initialize(doc, sheetIndex, table, evaluator);
		this.selectedRows = selectedRows;
	}

	public DatabaseCriteria(Workbook doc, int sheetIndex, CellArea rangeRef, FormulaEvaluator evaluator) {
		this(doc, sheetIndex, rangeRef, evaluator, false);
	}

	private void initialize(Workbook doc, int sheetIndex, RangeValue table, FormulaEvaluator evaluator) {
		this.book = doc;
		this.sheetIndex = sheetIndex;
		this.table = table;
		this.evaluator = evaluator;
		// Turns a header value into text for matchesCriteria: a Cell is replaced by its text until
		// it is no longer a Cell, and null stays null, which marks a header-less criteria column.
		table.formatter = new Calculator() {

			@Override
			public final String format(Object value) {
				while(value instanceof Cell) {
					value = ((Cell)value).getText(book, true);
				}

				if (value instanceof String) {
					return (String)value;
				} else {
					return value == null ? null : value.toString();
				}
			}
		};
	}

	/**
	 * Rewrites source in place from defaultFormat's separators to usFormat's. The decimal
	 * separator is swapped only after digits that began outside a name, the argument separator
	 * only directly inside parentheses opened after a name, and the union separator only right
	 * after a name character. A digit after a name keeps the name state, so a reference such as A1
	 * is not read as a number.
	 */
	private String localizeFormula(char[] source) throws Exception {

		char defComma = defaultFormat.decimalSeparator;
		char defSemicolon = defaultFormat.argSeparator;
		char defLineFeed = defaultFormat.unionSeparator;

		char usSemicolon = usFormat.argSeparator;
		char usComma = usFormat.decimalSeparator;
		char usLineFeed = usFormat.unionSeparator;


		Stack stateStack = new Stack();

		Object state = plainState;
		for (int i = 0; i < source.length; i++) {
			char aChar = source[i];
			if (aChar == '"')
			{
				// Resumes after the closing quote, so text inside string literals is never
				// rewritten.
				i = skipQuoted(source, i);
			}
			else if (aChar == '(')
			{
				if (state == operandState)
					stateStack.push(functionState);
				else
					stateStack.push(plainState);
				state = plainState;
			}
			else if (aChar == ')')
			{
				// An unmatched ')' makes Stack.pop throw EmptyStackException, which the callers'
				// catch of Exception absorbs.
				stateStack.pop();
				state = plainState;
			}
			else if (aChar == '{')
			{
				// The returned index is the closing brace, so scanning continues after the array
				// constant.
				i = convertArrayConstant(source, i, defaultFormat, usFormat);
			}
			else if (state == numberState && aChar == defComma)
			{
				source[i] = usComma;
			}
			else if ((state == numberState && aChar == 'E') || aChar == 'e') {
				// exponent markers are left unchanged
			}
			else if (aChar == defSemicolon && stateStack.size() > 0 && stateStack.peek() == functionState)
			{
				source[i] = usSemicolon;
				state = plainState;
			}
			else if (state == operandState && aChar == defLineFeed)
			{
				source[i] = usLineFeed;
				state = plainState;
			}
			else if (isOperatorChar(aChar))
			{
				state = plainState;
			}
			else if (Character.isDigit(aChar))
			{
				if (state != operandState && state != numberState)
					state = numberState;
			}
			else
			{
				if (state == numberState)
				{
					// Input such as 12x cannot be localized; the caller then keeps the cell itself
					// as the condition.
					throw new Exception();
				}
				state = operandState;
			}
		}

		return new String(source);
	}

	/**
	 * Rewrites column, row and decimal separators inside the array constant that starts at
	 * startIndex, and returns the index of '}', or source.length - 1 when no '}' comes before the
	 * last character. The decimal test precedes the column test, so a character used for both is
	 * treated as decimal.
	 */
	private int convertArrayConstant(char[] source, int startIndex, LocaleFormat inFormat, LocaleFormat outFormat) throws Exception
	{
		char inComma = inFormat.decimalSeparator;
		char inSemicolon = inFormat.arrayColSeparator;
		char inLineFeed = inFormat.arrayRowSeparator;

		char outLineFeed = outFormat.arrayRowSeparator;
		char outSemicolon = outFormat.arrayColSeparator;
		char outComma = outFormat.decimalSeparator;

		for (int i = startIndex; i < source.length - 1; i++) {
			char aChar = source[i];
			if (aChar == '}')
			{
				return i;
			} else if (aChar == '"')
			{
				i = skipQuoted(source, i);
			} else if (aChar == inComma)
			{
				// only digits and spaces may stand between the separator and the next delimiter on either side
				boolean valid = true;
				// Scans left and then right up to a column separator, brace or operator; any
				// character other than a digit or a space fails the whole localization.
				for (int j = i - 1; j >= 0; j--) {
					char c = source[j];
					if (c == inSemicolon || c == '{' || isOperatorChar(c))
						break;
					if (!Character.isDigit(c) && c != ' ') {
						valid = false;
						break;
					}
				}

				if (valid) {
					for (int j = i + 1; j < source.length; j++) {
						char c = source[j];
						if (c == inSemicolon || c == '}'
								|| isOperatorChar(c))
							break;
						if (!Character.isDigit(c) && c != ' ') {
							valid = false;
							break;
						}
					}
				}

				if (!valid)
					throw new Exception();
				source[i] = outComma;
			} else if (aChar == inSemicolon)
			{
				source[i] = outSemicolon;
			} else if (aChar == inLineFeed)
			{
				source[i] = outLineFeed;
			}
		}

		return source.length - 1;
	}

	/**
	 * Returns the index of the quote that closes the string and steps over doubled quotes. An
	 * unterminated string gives source.length - 1, which is also the index of a closing quote that
	 * sits in the last position.
	 */
	private static int skipQuoted(char[] source, int startIndex)
	{
		for (int i = startIndex + 1; i < source.length - 1; i++)
			if (source[i] == '"')
			{
				// a doubled quote is an escaped quote inside the string
				if (source[i + 1] != '"')
					return i;
				i++;
			}

		return source.length - 1;
	}

	/**
	 * Parses each filtered value of the titled field with Double.valueOf and skips nulls and
	 * unparseable text, so 4, "abc", empty and "2.5" give [4.0, 2.5]. One pass counts the values
	 * to size the array and a second pass fills it. Null means the title is missing or the
	 * criteria range has no data rows.
	 */
	public final double[] numbersForField(String string, DatabaseCriteria criteria)
	{
		int v = findColumn(string);
		if (v == -1)
			return null;

		DatabaseCriteria table = filterByCriteria(criteria);
		if (table == null)
			return null;

		DatabaseCriteria column = table.columnRange(v);
		int length = column.rowCount();
		int count = 0;
		for (int i = 0; i < length; i++) {
			CellSource row = column.rowAt(i);
			Object value = row.getValue(0);
			if (value == null)
				continue;

			try {
				String strValue = value.toString();
				Double.valueOf(strValue);

				++count;
			} catch (NumberFormatException e) {}
		}

		double[] numbers = new double[count];
		int index = 0;
		for (int i = 0; i < length; i++) {

			CellSource row = column.rowAt(i);
			if (row.getValue(0) == null)
				continue;

			try {
				numbers[index] = Double.valueOf(row.getValue(0).toString()).doubleValue();
				++index;
			} catch (NumberFormatException e) {
				continue;
			}
		}

		return numbers;
	}

	/**
	 * Unlike numbersForField, a single null or unparseable value anywhere in the column discards
	 * the whole column and returns an empty array.
	 */
	public final double[] numbersForColumn(int columnNumber, DatabaseCriteria conditions)
	{
		if (columnNumber <= 0)
			return null;
		DatabaseCriteria filteredData = filterByCriteria(conditions);
		if (filteredData == null)
			return null;
		DatabaseCriteria record = filteredData.columnRange(columnNumber - 1);
		int recordCount = record.rowCount();
		double numbericFields[] = new double[recordCount];
		for (int i = 0; i < recordCount; i++) {
			try {
				numbericFields[i] = Double.valueOf(record.rowAt(i).getValue(0).toString()).doubleValue();
			} catch (Exception e) {
				numbericFields = new double[0];
				break;
			}
		}

		return numbericFields;
	}

	/**
	 * Null when conditions has no data rows. Matching record indexes are gathered without
	 * duplicates, in first-match order: if criteria row 0 matches records 3 and 5 and row 1
	 * matches records 1 and 3, selectedRows becomes [3, 5, 1].
	 */
	public final DatabaseCriteria filterByCriteria(DatabaseCriteria conditions)
	{
		Vector v = new Vector();

		if (conditions.rowCount() == 0)
			return null;
		for (int i = 0; i < conditions.rowCount(); i++)
		{
			for (int j = 0; j < rowCount(); j++)
			{
				boolean found = matchesCriteria(conditions, i, this, j);
				if (found)
					addUnique(v, j);
			}
		}

		int filteredRecords[] = new int[v.size()];
		for (int i = 0; i < filteredRecords.length; i++)
			filteredRecords[i] = ((Integer)v.get(i)).intValue();

		return new DatabaseCriteria(book, sheetIndex, table, evaluator, filteredRecords);
	}

	public final DatabaseCriteria columnRange(int column)
	{
		RangeValue columnTable = new RangeValue(table.source.subRange(column, 1, false));
		DatabaseCriteria databaseFromColumn = new DatabaseCriteria(book, sheetIndex, columnTable, evaluator);
		// Sharing selectedRows keeps the records that this instance has filtered.
		databaseFromColumn.selectedRows = selectedRows;
		return databaseFromColumn;
	}

	/**
	 * Maps a 0-based record position through selectedRows, and the +1 skips the header, so
	 * position 0 of an unfiltered instance reads the range's second row.
	 */
	public final CellSource rowAt(int row)
	{
		if (selectedRows != null)
			row = selectedRows[row];
		CellSource record = table.slice(row + 1, true);

		if(useValues) {
			record.setReadCells(true);
		}

		return record;
	}

	/**
	 * A range that holds only its header gives 0.
	 */
	public final int rowCount() {

		if (selectedRows != null) {
			return selectedRows.length;
		} else {
			return table.getRowCount() - 1;
		}
	}

	/**
	 * find the target field in the table.
	 * @param field	the target field
	 * @return index of the target field
	 */
	public final int findColumn(String field) {
		Object value;
		for (int column = 0; column < table.getColumnCount(); ++column)
		{
			value = table.getValue(0, column);
			if (value == null)
				continue;
			// Titles must match exactly and case-sensitively, and the first matching column wins.
			if (value.toString().compareTo(field) == 0)
				return column;
		}
		return -1;
	}

	private static void addUnique(Vector v, int n)
	{
		for (int i = 0; i < v.size(); i++)
			if (((Integer)v.elementAt(i)).intValue() == n)
				return;
		v.addElement(n);
	}

	/**
	 * Every criteria column must hold for record row2, and the method returns false at the first
	 * column that fails.
	 */
	private final boolean matchesCriteria(DatabaseCriteria conditions, int row, DatabaseCriteria record, int row2)
	{
		CellSource con = conditions.rowAt(row);
		CellSource rec = record.rowAt(row2);
		for (int j = 0; j < con.getRowCount(); j++)
		{
			RangeValue conTable = conditions.table;
			Object conColumn = conTable.getValue(0, j);
			if(conTable.formatter == null) {
				throw new IllegalSelectorException();
			}
			// A null title marks a computed criterion, which is handled below without reference to
			// any record column.
			String columnTitle = conTable.formatter.format(conColumn);

			Object conValue = con.getValue(j);
			if (conValue instanceof Cell)
			{
				Cell conCell = (Cell)conValue;
				// Null accepts any value once the titled column is found.
				if (conCell.isEmpty() || conCell.isError())
				{
					conValue = null;
				}
				else if (conCell.isFormula())
				{
					// Under a title, the formula is replaced by its localized text or by its
					// number; without a title, the formula cell is kept for evaluation.
					if (columnTitle != null)
					{
						FormulaCell sConCell = (FormulaCell)conCell;
						if (sConCell.isString())
						{
							try {
								conValue = localizeFormula(sConCell.getText(book, true).toCharArray());
							}
							catch (Exception exception) {
								exception.printStackTrace();
							}
						}
						else {
							conValue = sConCell.getNumber();
						}
					}
				}
				else if (conCell.isText())
				{
					try {
						conValue = localizeFormula(conCell.getText(book, true).toCharArray());
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
				else {
					conValue = new Double(conCell.getNumber());
				}
			} 

			if(columnTitle == null && conValue == null){
				continue;
			}

			if (columnTitle == null) {
				// The tokens are shifted by row2 rows on a copy, so the cell's own tokens are not
				// changed. A Boolean result decides the match at once, and anything else gives
				// false. The remaining criteria columns are then not checked.
				if (conValue instanceof FormulaCell) {
					FormulaCell temp = (FormulaCell)conValue;
					byte[] arr1 = temp.getTokens();
					byte[] arr2 = arr1;

					if (row2 > 0) {
						arr2 = new byte[arr1.length];
						System.arraycopy(arr1, 0, arr2, 0, arr1.length);
						FormulaShifter.shift(book, arr2, temp.getRow(), temp.getColumn(), 0, row2, false);
					}

					try {
						Object result = evaluator.evaluateAt(100, null, arr2, sheetIndex, temp.getRow(), temp.getColumn());
						if (result instanceof Boolean)
							return ((Boolean)result).booleanValue();
					} catch (LabelFormulaException e) {
					}

					return false;
				} else {
					// Any other header-less condition accepts the record only when it is a Number,
					// and this also ends the check.
					return (conValue instanceof Number);
				}
			}

			// If the record lacks the titled column, a true Boolean or a Number condition is
			// skipped and any other condition rejects the record.
			int recColumn = record.findColumn(columnTitle);
			Object recValue;
			if (recColumn >= 0) {
				recValue = rec.getValue(recColumn);
			}
			else if (((conValue instanceof Boolean) && ((Boolean)conValue).booleanValue()) || conValue instanceof Number) {
				continue;
			} else {
				return false;
			}
			if (!matchesCondition(conValue, recValue)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A null condition always matches, and a null value is read as "0". Two-character operators
	 * are searched before '<' and '>', and the operand is everything after the operator.
	 * compareValues receives the operand first, so each kind holds the reversed test: "<5" against
	 * 3 is kind 4, and 5 > 3 is true. Without an operator, a leading '=' is dropped and both sides
	 * are lowercased for TextMatcher.matches.
	 */
	private final boolean matchesCondition(Object condition, Object value)
	{
		if (condition == null)
			return true;
		String conditionString = condition.toString();
		String valueString;
		if (value == null)
			valueString = "0";
		else
			valueString = value.toString();
		int index;
		try
		{
			if ((index = conditionString.indexOf("<=")) != -1)
				return compareValues(1,
						conditionString.substring(index + 2),
						valueString);
			if ((index = conditionString.indexOf(">=")) != -1)
				return compareValues(2,
						conditionString.substring(index + 2),
						valueString);
			if ((index = conditionString.indexOf("<>")) != -1)
				return compareValues(3,
						conditionString.substring(index + 2),
						valueString);
			if ((index = conditionString.indexOf('<')) != -1)
				return compareValues(4,
						conditionString.substring(index + 1),
						valueString);
			if ((index = conditionString.indexOf('>')) != -1)
				return compareValues(5,
						conditionString.substring(index + 1),
						valueString);

			if (conditionString.startsWith("="))
				conditionString = conditionString.substring(1);

			valueString = valueString.toLowerCase();
			conditionString = conditionString.toLowerCase();

			return TextMatcher.matches(valueString, conditionString, false);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			return false;
		}
	}

	/**
	 * Each string is tried with Double.parseDouble and then with book.numberParser, whose value
	 * must be read right after parse. If both strings are numbers, kind selects the comparison;
	 * otherwise the strings are spliced into a formula, compiled for sheetIndex and evaluated. Any
	 * exception, including a non-Boolean result failing the cast, gives false.
	 */
	private final boolean compareValues(int kind, String string1, String string2)
	{
		double num1 = 0.0D;
		double num2 = 0.0D;
		boolean isNumber = true;
		try
		{
			num1 = Double.parseDouble(string1);
		}
		catch (NumberFormatException e)
		{
			try {
				book.numberParser.parse(string1.toCharArray());
				num1 = book.numberParser.value;
			}
			catch (NumberFormatException e2) {
				isNumber = false;
			}
		}
		if (isNumber) {
			try {
				num2 = Double.parseDouble(string2);
			}
			catch (NumberFormatException e) {
				try {
					book.numberParser.parse(string2.toCharArray());
					num2 = book.numberParser.value;
				}
				catch (NumberFormatException e2) {
					isNumber = false;
				}
			}
		}

		if (isNumber)
			switch (kind)
		{
			case 1:
				return num1 >= num2;
			case 3:
				return num1 != num2;
			case 5:
				return num1 < num2;
			case 2:
				return num1 <= num2;
			case 4:
				return num1 > num2;
		}

		switch (kind)
		{
			case 1:
				try {
					return ((Boolean)evaluator.evaluate(100, book.getFormulaManager().getParser().compileFormula("=" + string1 + ">=" + string2, sheetIndex, true), sheetIndex)).booleanValue();
				}
				catch (Exception exception) {
					return false;
				}
			case 3:
				try {
					return ((Boolean)evaluator.evaluate(100, book.getFormulaManager().getParser().compileFormula("=" + string1 + "<>" + string2, sheetIndex, true), sheetIndex)).booleanValue();
				}
				catch (Exception exception) {
					return false;
				}
			case 5:
				try {
					return ((Boolean)evaluator.evaluate(100, book.getFormulaManager().getParser().compileFormula("=" + string1 + " < " + string2, sheetIndex, true), sheetIndex)).booleanValue();
				}
				catch (Exception exception) {
					return false;
				}
			case 2:
				try {
					return ((Boolean)evaluator.evaluate(100, book.getFormulaManager().getParser().compileFormula("=" + string1 + "<=" + string2, sheetIndex, true), sheetIndex)).booleanValue();
				}
				catch (Exception exception) {
					return false;
				}
			case 4:
				try {
					return ((Boolean)evaluator.evaluate(100, book.getFormulaManager().getParser().compileFormula("=" + string1 + ">" + string2, sheetIndex, true), sheetIndex)).booleanValue();
				}
				catch (Exception exception) {
					return false;
				}
		}
		return false;
	}

	/**
	 * Counts only values that are Number instances and parses no text; a missing title or a
	 * header-only criteria range raises error code 2.
	 */
	public final int countNumbersInField(String field, DatabaseCriteria conditions) throws FunctionException
	{
		int columnNumber = findColumn(field);
		if (columnNumber == -1)
			throw new FunctionException((byte) 2);
		DatabaseCriteria filteredData = filterByCriteria(conditions);
		if (filteredData == null)
			throw new FunctionException((byte) 2);
		DatabaseCriteria record = filteredData.columnRange(columnNumber);
		int numberCount = 0;
		for (int i = 0; i < record.rowCount(); i++) {
			if (record.rowAt(i).getValue(0) instanceof Number)
				numberCount++;
		}

		return numberCount;
	}

	/**
	 * Takes a 1-based column, and 0 or less raises the error.
	 */
	public final int countNumbersInColumn(int column, DatabaseCriteria conditions) throws FunctionException
	{
		if (column <= 0)
			throw new FunctionException((byte) 2);
		DatabaseCriteria filteredData = filterByCriteria(conditions);
		if (filteredData == null)
			throw new FunctionException((byte) 2);
		DatabaseCriteria record = filteredData.columnRange(column - 1);
		int numberCount = 0;
		for (int i = 0; i < record.rowCount(); i++) {
			if (record.rowAt(i).getValue(0) instanceof Number)
				numberCount++;
		}

		return numberCount;
	}

	public final int countRows(DatabaseCriteria conditions) throws FunctionException
	{
		DatabaseCriteria filteredData = filterByCriteria(conditions);
		if (filteredData == null)
			throw new FunctionException((byte) 2);
		return filteredData.rowCount();
	}

	public final int countNonEmptyInField(String field, DatabaseCriteria conditions) throws FunctionException
	{
		int columnNumber = findColumn(field);
		if (columnNumber == -1)
			throw new FunctionException((byte) 2);
		DatabaseCriteria filteredData = filterByCriteria(conditions);
		if (filteredData == null)
			throw new FunctionException((byte) 2);
		DatabaseCriteria record = filteredData.columnRange(columnNumber);
		int number = 0;
		for (int i = 0; i < record.rowCount(); i++) {
			if (record.rowAt(i).getValue(0) != null)
				number++;
		}

		return number;
	}

	public final int countNonEmptyInColumn(int column, DatabaseCriteria conditions) throws FunctionException
	{
		if (column <= 0)
			throw new FunctionException((byte) 2);
		DatabaseCriteria filteredData = filterByCriteria(conditions);
		if (filteredData == null)
			throw new FunctionException((byte) 2);
		DatabaseCriteria record = filteredData.columnRange(column - 1);
		int number = 0;
		for (int i = 0; i < record.rowCount(); i++) {
			if (record.rowAt(i).getValue(0) != null)
				number++;
		}

		return number;
	}

	public final int countRecords(DatabaseCriteria conditions) throws FunctionException
	{
		return countRows(conditions);
	}

	/**
	 * These characters end a name or number in localizeFormula and bound the digit scans in
	 * convertArrayConstant.
	 */
	private static boolean isOperatorChar(char ch)
	{
		return 	ch == ' ' || ch == '+' || ch == ';' || ch == '&' ||
				ch == ',' || ch == '-' || ch == '*' || ch == '/' ||
				ch == '%' || ch == '^' || ch == '=' || ch == '(' ||
				ch == ')' || ch == ':' || ch == '>' || ch == '<';
	}
}
