/*
 * Evaluates SUMIF in two passes. First CriteriaMatcher.applyCriteria sets a boolean flag for each
 * cell of the criteria range. Then the loop walks the same positions and reads the matching cells
 * of the sum area from its sheet. The flags are laid out row by row, with one running index shared
 * by both loops. Numbers are added, other values are ignored, and an ErrorRange value in a matched
 * cell ends the evaluation with its code.
 */
package com.tf.spreadsheet.doc.func.basic.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.CriteriaMatcher;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * SUMIF(range, criteria, sumRange): adds the numbers of the sum range (the range itself when left
 * out) whose cell of the range meets the criteria, as SUMIFS matches them. The sum range is taken
 * from its top-left cell in the range's size; an error in a cell that is added is the result.
 */
public class SUMIF extends AbstractFunction {
    private static final int[] argTypes = { 3, 1, 3 };

    public SUMIF() {
        minArgs = 2;
        maxArgs = 3;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            CellArea range = toArea(args[0]);
            // A MISSING_ARG third argument and a shorter argument list both fall back to summing
            // the criteria range itself.
            CellArea sumArea = args.length > 2 && args[2] != MISSING_ARG ? toArea(args[2]) : range;
            // A numeric criterion is kept as it is; any other criterion goes through
            // ValueCoercer.toValue.
            Object criteria = args[1] instanceof Number ? args[1] : ValueCoercer.toValue(args[1]);
            // One flag per cell in row-major order: a 2x3 range uses indexes 0 to 5, and row 1,
            // column 0 sits at index 3.
            boolean[] matched = new boolean[range.getRowCount() * range.getColumnCount()];
            // Every flag starts true before applyCriteria works on the array.
            java.util.Arrays.fill(matched, true);
            CriteriaMatcher.applyCriteria(book.getCalcOptions().isCaseSensitive(), book, sheet, range, criteria, matched);
            Sheet s = ValueResolver.getSheet(book, sheet, sumArea);
            double sum = 0;
            int idx = 0;
            for (int r = 0; r < range.getRowCount(); r++) {
                for (int c = 0; c < range.getColumnCount(); c++, idx++) {
                    // Offsets come from the size of range, not of sumArea: with range A1:A3 and
                    // sumArea B1, cells B1:B3 are read. An unmatched cell is not read at all.
                    Object v = matched[idx] ? s.getCellValue(sumArea.firstRow + r, sumArea.firstCol + c) : null;
                    // Only matched cells are read, so an error in an unmatched cell has no effect
                    // on the result.
                    if (v instanceof ErrorRange) {
                        throw new FunctionException(((ErrorRange) v).getCode());
                    }
                    if (v instanceof Number) {
                        sum += ((Number) v).doubleValue();
                    }
                }
            }
            return new Double(sum);
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }
}
