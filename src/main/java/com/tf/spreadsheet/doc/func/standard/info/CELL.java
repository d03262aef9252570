/*
 * Computes CELL by reading the info type as lower-case text and taking the top-left cell of the
 * reference, or the formula's own cell when none is given. The cell's value is read once through
 * ValueResolver before the code branches on the info type. Any text other than the five it answers
 * throws a FunctionException, which becomes the error with code 2.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.util.Locale;

/**
 * CELL(info_type, [reference]): what the viewer knows of the top-left cell of the reference (the
 * formula's own cell when left out): "address" ($A$1, with its sheet when that is another),
 * "col", "row", "contents" (its value) and "type" (b blank, l text, v anything else). #VALUE! for
 * the other info types (the file name, the formats, the column width, protection).
 */
public class CELL extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 3 };

    public CELL() {
        minArgs = 1;
        maxArgs = 2;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    public final boolean isVolatile() {
        return true;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        try {
            ArgEvaluator engine = getArgEvaluator(book);
            engine.setPosition(shtIdx, row, col);
            String info = engine.toText(args[0]).toLowerCase(Locale.ROOT);
            CellArea area = args.length > 1 ? toArea(args[1]) : new CellArea(row, col, row, col);
            // The value is read before the branch, so every info type does this lookup, even those
            // that need only the area.
            Object value = ValueResolver.getSheet(book, shtIdx, area).getCellValue(area.firstRow, area.firstCol);
            if (info.equals("address")) {
                String address = "$" + columnName(area.firstCol) + "$" + (area.firstRow + 1);
                // Only a RefValue carries a sheet index; a CellArea that is no RefValue, like the
                // default, gets no sheet prefix.
                if (area instanceof RefValue && ((RefValue) area).firstSheet != shtIdx) {
                    String sheet = ValueResolver.getSheet(book, shtIdx, area).getName();
                    // A sheet name made only of word characters stays bare. Any other name is
                    // quoted with its inner quotes doubled, so it's becomes 'it''s'!$A$1.
                    address = (sheet.matches("\\w+") ? sheet : "'" + sheet.replace("'", "''") + "'") + "!" + address;
                }
                return address;
            } else if (info.equals("col") || info.equals("row")) {
                // Areas are 0-based, so row index 4 is reported as 5.
                return Double.valueOf((info.equals("col") ? area.firstCol : area.firstRow) + 1);
            } else if (info.equals("contents")) {
                return value == null ? Double.valueOf(0) : value;
            } else if (info.equals("type")) {
                // Anything neither null nor String, including Booleans, numbers and error values,
                // counts as v.
                return value == null ? "b" : value instanceof String ? "l" : "v";
            }
            throw new FunctionException((byte) 2);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /** The letters of a 0-based column: A to Z, then AA. */
    private static String columnName(int col) {
        String name = "";
        // Columns are counted in bijective base 26 with c 1-based. Col 25 gives c 26, letter Z,
        // and (26 - 1) / 26 = 0 stops the loop. Col 26 gives c 27, letter A, then c 1, A again, so
        // AA.
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            name = (char) ('A' + (c - 1) % 26) + name;
        }
        return name;
    }
}
