/*
 * Builds a new cell reference by shifting a base reference by row and column offsets and giving it
 * a height and width. evaluate converts the numeric arguments through an ArgEvaluator placed at
 * the calling cell. A zero, missing or unreadable height or width falls back to the base
 * reference's own size. The result is a reference of the same kind as the base, normalised before
 * return.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class OFFSET
extends AbstractFunction {
    /**
     * The first code is for the base reference; the same code covers the four numeric arguments.
     */
    private static final int[] paramTypes = new int[] { 3, 1, 1, 1, 1 };

    public OFFSET() {
        super.argMode = 1;
        super.functionIndex = 75;
        super.helpId = 27;
    }

    @Override
    public final int getResultType() {
        return 3;
    }

    @Override
    public final int[] getArgTypes() {
        return OFFSET.paramTypes;
    }

    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] args, int sheetIndex, int row, int column, int arrayRow, int arrayColumn, byte mode, boolean inArray) {
        try {
            if (args[0] instanceof ErrorRange) {
                ErrorRange errorRange = (ErrorRange)args[0];
                return new ErrorValue(errorRange.getCode());
            }
            CellArea reference = (CellArea)args[0];
            ArgEvaluator evaluator = this.getArgEvaluator(workbook);
            // The offsets and sizes are converted as single values relative to the calling cell,
            // with array mode off.
            evaluator.setPosition(sheetIndex, row, column);
            evaluator.setArrayMode(false);
            int rowOffset = toInt(evaluator.toDouble(args[1]));
            int columnOffset = toInt(evaluator.toDouble(args[2]));
            int height;
            try {
                height = toInt(evaluator.toDouble(args[3]));
                // A zero height, like a zero width below, keeps the reference's own size.
                if (height == 0) {
                    height = reference.getRowCount();
                }
            }
            catch (Exception exception) {
                // a missing or unreadable height keeps the reference's height
                height = -1;
            }
            int width;
            try {
                width = toInt(evaluator.toDouble(args[4]));
                if (width == 0) {
                    width = reference.getColumnCount();
                }
            }
            catch (Exception exception) {
                // a missing or unreadable width keeps the reference's width
                width = -1;
            }
            int firstRow = reference.firstRow;
            int firstColumn = reference.firstCol;
            // Example: a reference starting at row 1, column 1, shifted by 2 and 3, starts at row
            // 3, column 4; a start before row or column 0 gives error 3.
            int newRow = firstRow + rowOffset;
            int newColumn = firstColumn + columnOffset;
            if (newColumn < 0 || newRow < 0) {
                throw new FunctionException((byte) 3);
            }
            if (height == -1) {
                height = reference.getRowCount();
            }
            if (width == -1) {
                width = reference.getColumnCount();
            }
            // Negative sizes are left as they are and give error 2. With height 2 and width 3 the
            // result spans rows newRow..newRow+1 and columns newColumn..newColumn+2.
            if (height <= 0 || width <= 0) {
                throw new FunctionException((byte) 2);
            }
            int lastRowOffset = height - 1;
            int lastColumnOffset = width - 1;
            CellArea result;
            // A RefValue result keeps the source's sheet span and book index, so the shifted area
            // refers to the same sheets and book.
            if (reference instanceof RefValue) {
                RefValue source = (RefValue)reference;
                RefValue shifted = new RefValue(source.firstSheet, true, newRow, true, newColumn, source.lastSheet, true, newRow + lastRowOffset, true, newColumn + lastColumnOffset);
                shifted.setBookIndex(source.getBookIndex());
                result = shifted;
            } else {
                result = new CellArea(true, newRow, true, newColumn, true, newRow + lastRowOffset, true, newColumn + lastColumnOffset);
            }
            result.normalize();
            return result;
        }
        catch (FunctionException functionException) {
            return new ErrorValue(functionException.m_error);
        }
        catch (Throwable throwable) {
            TFLog.error(TFLog.Category.CALC, throwable.getMessage(), throwable);
            return new ErrorValue((byte) 2);
        }
    }
}
