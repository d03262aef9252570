/*
 * Evaluates SUBTOTAL by mapping its first argument to a name in FUNCTIONS, finding that function
 * in FunctionTable, and calling it with a rebuilt argument list. Reference arguments are expanded
 * cell by cell through addCells. addCells drops rows that leftOut rejects and cells whose formula
 * tokens FormulaScanner reports as special, and wraps each remaining cell as a one-cell CellArea.
 * Other arguments are passed on unchanged. A FunctionException becomes its ErrorValue; any other
 * throwable is logged and reported as error code 2.
 */
package com.tf.spreadsheet.doc.func.basic.math;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.FilterInfo;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.FormulaCell;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaScanner;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.FunctionTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SUBTOTAL(function, ref1, ...): the function that its number names (1 AVERAGE, 2 COUNT, 3 COUNTA,
 * 4 MAX, 5 MIN, 6 PRODUCT, 7 STDEV, 8 STDEVP, 9 SUM, 10 VAR, 11 VARP), called through the function
 * table over the cells of the references that count: a row that the sheet's filter hides never
 * does, nor a cell that holds a SUBTOTAL itself; 101 to 111 leave out every hidden row as well.
 * #VALUE! for another number.
 */
public class SUBTOTAL extends AbstractFunction {
    /**
     * The order matters: the name is chosen at index which - 1, so position 0 is function number
     * 1.
     */
    private static final String[] FUNCTIONS = {"AVERAGE", "COUNT", "COUNTA", "MAX", "MIN", "PRODUCT",
                                               "STDEV", "STDEVP", "SUM", "VAR", "VARP"};
    private static final int[] argTypes = { 1, 3 };

    public SUBTOTAL() {
        minArgs = 2;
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
            ArgEvaluator ae = getArgEvaluator(book);
            ae.setPosition(sheet, row, col);
            // The cast truncates the code, so 9.7 selects 9, which is SUM.
            int kind = (int) ae.toDouble(args[0]);
            boolean hidden = kind > 100;
            // Both 109 and 9 reach SUM; only the hidden flag differs between them.
            int which = hidden ? kind - 100 : kind;
            // After 100 is subtracted, codes outside 1 to 11 are rejected, for example 0, 12 or
            // 112.
            if (which < 1 || which > FUNCTIONS.length) {
                throw new FunctionException((byte) 2);
            }
            AbstractFunction f = FunctionTable.getFunction(FunctionTable.getIndex(FUNCTIONS[which - 1]));
            if (f == null) {
                throw new FunctionException((byte) 4);
            }
            List<Object> cells = new ArrayList<Object>();
            for (int i = 1; i < args.length; i++) {
                if (args[i] instanceof AreaList) {
                    for (CellArea a : ((AreaList) args[i]).areas) {
                        addCells(book, sheet, a, hidden, cells);
                    }
                } else if (args[i] instanceof CellArea && !(args[i] instanceof ErrorRange)) {
                    addCells(book, sheet, (CellArea) args[i], hidden, cells);
                } else {
                    cells.add(args[i]);
                }
            }
            // The chosen function sees only the kept one-cell references and the passed-through
            // values, never the original reference arguments.
            return f.call(book, cells.toArray(), sheet, row, col);
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /** Adds each cell of the area that holds something and counts, as a one-cell reference. */
    private static void addCells(Workbook book, int sheet, CellArea area, boolean hidden, List<Object> cells)
            throws FunctionException {
        // Looks up the sheet that the area points at, which may differ from the formula's own
        // sheet; no such sheet raises error code 3.
        Sheet s = ValueResolver.getSheet(book, sheet, area);
        if (s == null) {
            throw new FunctionException((byte) 3);
        }
        // Only the row indexes that rowIndexes yields between firstRow and lastRow are visited.
        for (Iterator<Integer> rows = s.rowIndexes(area.firstRow, area.lastRow); rows.hasNext(); ) {
            int r = rows.next();
            if (leftOut(s, r, hidden)) {
                continue;
            }
            // Walks the cells stored in the row and filters by column afterwards, so columns of
            // the area with no stored cell are never added.
            for (Map.Entry<Integer, Cell> e : s.getRowCells(r).entrySet()) {
                int c = e.getKey();
                Cell cell = e.getValue();
                if (c < area.firstCol || c > area.lastCol || cell instanceof FormulaCell
                        && FormulaScanner.isSpecialFunction(book, ((FormulaCell) cell).getTokens())) {
                    continue;
                }
                // The copy is pointed at (r, c) with setCell, leaving the caller's area unchanged.
                CellArea one = area.copy();
                one.setCell(r, c);
                cells.add(one);
            }
        }
    }

    /** Whether the row is hidden by the sheet's filter, or (hidden: 101 to 111) hidden at all. */
    private static boolean leftOut(Sheet s, int row, boolean hidden) {
        // A visible row, or any row of a sheet that isn't the cvcalc Sheet type, is always kept.
        if (!(s instanceof com.tf.cvcalc.doc.Sheet) || !((com.tf.cvcalc.doc.Sheet) s).isRowHidden(row)) {
            return false;
        }
        FilterInfo filter = ((com.tf.cvcalc.doc.Sheet) s).filterInfo;
        // With hidden set, every hidden row is dropped. Otherwise a hidden row is dropped only
        // inside an active filter's range: with a filter on rows 5 to 20, hidden row 8 is dropped
        // and hidden row 30 is kept.
        return hidden || filter != null && filter.isFiltered()
                && row >= filter.range.firstRow && row <= filter.range.lastRow;
    }
}
