/*
 * Looks a value up in the first column of a table and returns the cell in the same row from a
 * chosen column. evaluate normalises the lookup value and turns the table argument into a raw
 * Object[][] or a resolved RangeValue. It then checks the column index against the table width and
 * reads the range-lookup flag, which is true when omitted. The row is found with MATCH's exact or
 * ascending approximate search on the first column, so a value that is not found ends as error 6
 * through FunctionException.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.CellSource;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

public class VLOOKUP
extends AbstractFunction {
    private static final int[] paramTypes = new int[] { 1, 3, 3, 1 };
    private static final int[] optionalParamTypes = new int[] { 1, 3, 1, 1 };

    public VLOOKUP() {
        super.argMode = 1;
        super.functionIndex = 58;
        super.helpId = 23;
    }

    @Override
    public final int[] getArgTypes() {
        return VLOOKUP.paramTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return VLOOKUP.optionalParamTypes;
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] args, int sheetIndex, int row, int column, int arrayRow, int arrayColumn, byte mode, boolean inArray) {
        try {
            boolean rangeLookup = false;
            Object lookupValue = args[0];
            // Unlike MATCH, a missing lookup value becomes empty text. Strings are trimmed, blanks
            // become empty text, and any other value that is not a Boolean or Double is returned
            // as an ErrorRange.
            if (lookupValue == null) {
                lookupValue = "";
            } else if (!(lookupValue instanceof Boolean) && !(lookupValue instanceof Double)) {
                if (lookupValue instanceof String) {
                    lookupValue = ((String)lookupValue).trim();
                } else if (lookupValue instanceof BlankArg) {
                    lookupValue = "";
                } else {
                    return (ErrorRange)lookupValue;
                }
            }
            Object tableArgument = args[1];
            Object matchedTable = null;
            if (tableArgument instanceof Object[][]) {
                matchedTable = (Object[][])tableArgument;
            } else if (tableArgument instanceof CellArea) {
                // An error reference is rejected with error 3 before the sheet is looked up.
                if (tableArgument instanceof ErrorRange) {
                    return new ErrorValue((byte) 3);
                }
                if (tableArgument instanceof RefValue) {
                    RefValue reference = (RefValue)tableArgument;
                    // clamp the reference's rows to the sheet's bounds; its columns stay, as the
                    // column index counts them
                    Sheet sheet = ValueResolver.getSheet(workbook, reference.getBookIndex(), reference);
                    int firstRow = sheet.getFirstRow();
                    int lastRow = sheet.getLastRow();
                    if (reference.firstRow < firstRow) {
                        reference.setFirstRow(firstRow);
                    }
                    if (reference.lastRow > lastRow) {
                        reference.setLastRow(lastRow);
                    }
                }
                try {
                    // Any exception while resolving the reference gives error 6 rather than the
                    // generic error 2.
                    matchedTable = ValueResolver.resolveArea(workbook, sheetIndex, (CellArea)tableArgument);
                }
                catch (Exception exception) {
                    return new ErrorValue((byte) 6);
                }
            } else if (tableArgument instanceof Boolean || tableArgument instanceof Double || tableArgument instanceof String) {
                // A scalar table becomes a one-by-one array, and a blank one becomes a row with no
                // columns, which the width check below rejects with error 3 for any index.
                matchedTable = new Object[][] { { tableArgument } };
            } else if (tableArgument instanceof BlankArg) {
                matchedTable = new Object[][] { new Object[0] };
            } else if (tableArgument instanceof ErrorRange) {
                return (ErrorRange)tableArgument;
            }
            int columnIndex;
            Object indexArg = args[2];
            // The column index must be a single value. A multi-area or multi-cell reference gives
            // error 3, and a single cell is read and coerced to a number. A blank counts as 0 and
            // is therefore rejected as error 2, while any other type that is not a number counts
            // as column 1.
            if (indexArg instanceof AreaList) {
                return new ErrorValue((byte) 3);
            }
            if (indexArg instanceof CellArea) {
                if (!((CellArea)indexArg).isSingleCell()) {
                    return new ErrorValue((byte) 3);
                }
                columnIndex = toInt(ValueCoercer.toNumber(workbook, workbook.getCalcOptions().usesDate1904(), false, ValueResolver.resolve(workbook, sheetIndex, indexArg, row, column)));
            } else if (indexArg instanceof Double) {
                columnIndex = toInt((Double)indexArg);
            } else if (indexArg instanceof BlankArg) {
                columnIndex = 0;
            } else if (indexArg instanceof ErrorRange) {
                return (ErrorRange)indexArg;
            } else {
                columnIndex = 1;
            }
            if (columnIndex <= 0) {
                return new ErrorValue((byte) 2);
            }
            // The index may not exceed the table width, taken from the RangeValue or from the
            // array's first row; for example, index 3 on a two-column table gives error 3.
            if (!(matchedTable instanceof RangeValue ? columnIndex <= ((RangeValue)matchedTable).getColumnCount() : columnIndex <= ((Object[][])matchedTable)[0].length)) {
                return new ErrorValue((byte) 3);
            }
            // With four arguments, a null or blank fourth argument keeps exact matching and
            // anything else is coerced to a Boolean; with three arguments the search is
            // approximate.
            if (args.length == 4) {
                Object rangeLookupArgument = args[3];
                if (rangeLookupArgument != null && !(rangeLookupArgument instanceof BlankArg)) {
                    rangeLookup = ValueCoercer.toBoolean(true, rangeLookupArgument);
                }
            } else {
                rangeLookup = true;
            }
            // RangeValue tables come from resolved references; every other table is a raw array.
            Object result = matchedTable instanceof RangeValue ? VLOOKUP.lookupInReference(workbook, lookupValue, (RangeValue)matchedTable, columnIndex, rangeLookup) : VLOOKUP.lookupInArray(workbook, lookupValue, (Object[][])matchedTable, columnIndex, rangeLookup);
            return result;
        }
        catch (FunctionException functionException) {
            return new ErrorValue(functionException.m_error);
        }
        catch (Throwable throwable) {
            TFLog.error(TFLog.Category.CALC, throwable.getMessage(), throwable);
        }
        return new ErrorValue((byte) 2);
    }

    /**
     * Copies the first column into an n-by-1 array so that MATCH's vector searches read it down
     * the rows, then uses the 1-based position found as the row. The found cell passes through
     * HLOOKUP.nonEmptyOrZero. Example: for rows {1, "a"}, {3, "b"}, {5, "c"}, value 4, column 2,
     * approximate, the search returns 2 because 3 is the largest value not above 4, giving
     * table[1][1], "b".
     */
    private static Object lookupInArray(Workbook workbook, Object lookupValue, Object[][] table, int columnNumber, boolean rangeLookup) throws FunctionException {
        Object[][] column = new Object[table.length][1];
        for (int rowIndex = 0; rowIndex < table.length; ++rowIndex) {
            column[rowIndex][0] = table[rowIndex][0];
        }
        int position = rangeLookup ? MATCH.findApproximate(workbook, lookupValue, column) : MATCH.findExact(workbook, lookupValue, column);
        Object result = null;
        try {
            result = HLOOKUP.nonEmptyOrZero(table[position - 1][columnNumber - 1]);
        }
        catch (Exception exception) {
            // a cell outside the table leaves the result null
        }
        return result;
    }

    /**
     * Same row search, run on the range's first-column slice, with the result read from the
     * RangeValue by zero-based row and column and passed through HLOOKUP.nonEmptyOrZero.
     */
    private static Object lookupInReference(Workbook workbook, Object lookupValue, RangeValue table, int columnNumber, boolean rangeLookup) throws FunctionException {
        Object result = null;
        CellSource column = table.slice(0, false);
        int position = rangeLookup ? MATCH.findApproximateInRange(workbook, lookupValue, column) : MATCH.findExactInRange(workbook, lookupValue, column);
        try {
            result = table.getValue(position - 1, columnNumber - 1);
            result = HLOOKUP.nonEmptyOrZero(result);
        }
        catch (Exception exception) {
            // a cell outside the table leaves the result null
        }
        return result;
    }
}
