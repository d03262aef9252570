/*
 * Counts non-empty values for the spreadsheet calculator. evaluate delegates to countNonEmpty,
 * which counts literal arguments and array elements itself and streams cell areas through a
 * NonEmptyAccumulator, adding its total at the end; any failure becomes error code 2. countCells
 * is a separate static counter that walks areas of one sheet directly with a single reused
 * RangeIterator.
 */
package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.FormulaCell;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaScanner;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.Evaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class COUNTA extends AbstractFunction {

    private static final int[] argTypes = new int[] { 6 };
    private Evaluator evaluator;

    public COUNTA() {
        minArgs = 1;
        functionIndex = 5;
        flags = 1;
        evaluator = new Evaluator();
    }

    @Override
    public final int getCategory() {
        return 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    public final boolean isVolatile() {
        return false;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] args, int sheetIndex, int rowIndex, int colIndex, int baseRow, int baseCol,
                                      byte mode, boolean unchangedReference) {

        try {
            // Unlike COUNT, the count is returned as a plain Double even in array mode.
            return new Double(countNonEmpty(workbook, sheetIndex, args));
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }

    /**
     * A null argument is not counted, and arrays contribute each of their non-null elements. Every
     * other scalar counts once, including blanks, text and error values.
     */
    private int countNonEmpty(Workbook workbook, int sheetIndex, Object[] args) throws FunctionException {
        NonEmptyAccumulator acc = new NonEmptyAccumulator();

        int count = 0;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[ i ];
            if (arg instanceof RangeValue) {
                arg = ((RangeValue)arg).toValueObject();
            }

            if (arg == null) {
                // nothing to do
            } else
            if (arg instanceof Object[][]) {
                int cellCount = 0;
                Object[][] argArray = (Object[][])arg;

                for (int r = 0; r < argArray.length; r++) {
                    for (int c = 0; c < argArray[ r ].length; c++) {
                        Object element = argArray[ r ][ c ];

                        // Array elements count whenever they are non-null, whatever their type.
                        if (element != null) {
                            cellCount++;
                        }
                    }
                }

                count += cellCount;
            } else if (arg instanceof AreaList) {
                AreaList areaList = (AreaList)arg;

                for (int k = 0; k < areaList.size(); k++) {
                    // Area cells go through the accumulator, whose rule depends on the raw flag
                    // the evaluator supplies with each cell.
                    Evaluator.accumulate(workbook, sheetIndex, areaList.get(k), acc);
                }
            } else if (arg instanceof CellArea && !(arg instanceof ErrorRange)) {
                Evaluator.accumulate(workbook, sheetIndex, (CellArea)arg, acc);
            } else {
                count++;
            }
        }

        return count + acc.count;
    }

    /**
     * Returns how many cells the given areas hold on one sheet, as a double; null areas give 0.0
     * and an empty array gives 0. The check flag is copied into the iterator's skipEmpty for every
     * area. A cell in overlapping areas is counted once for each area that holds it.
     */
    public static double countCells(Sheet sheet, CellArea[] areas, boolean check) {
        if (areas == null) {
            return 0.0;
        }

        Sheet.RangeIterator ri = null;
        int count = 0;
        for (int j = 0; j < areas.length; j++) {
            // The iterator is created for the first area and re-targeted with Sheet.setRange for
            // each later one; skipEmpty is assigned after every re-targeting, so each area uses
            // the check flag.
            if (ri == null) {
                ri = sheet.getRangeIterator( ( byte )124, areas[ j ].firstRow, ( short )areas[ j ].firstCol, areas[ j ].lastRow, ( short )areas[ j ].lastCol);
            } else {
                Sheet.setRange(ri, ( byte )124, areas[ j ].firstRow, ( short )areas[ j ].firstCol, areas[ j ].lastRow, ( short )areas[ j ].lastCol);
            }

            ri.skipEmpty = check;

            while (ri.hasNext()) {
                Cell cell = ri.cells.next();
                boolean isCellContentValid = true;

                // Every cell the iterator yields adds one unless it is a flagged formula cell.
                if (cell.isFormula()) {
                    FormulaCell fc = ( FormulaCell )cell;
                    Workbook wb = sheet.getWorkbook();
                    byte[] formula = fc.getTokens();
                    if (FormulaScanner.isSpecialFunction(wb, formula)) {
                        // formulas flagged by the scanner are not counted
                        isCellContentValid = false;
                    }
                }
                if (isCellContentValid) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Counts each cell delivered with raw set, and otherwise only numeric cells; for example, a
     * text cell counts only when raw is true.
     */
    private final static class NonEmptyAccumulator implements Evaluator.Accumulator {

        int count = 0;

        @Override
        public final void accept(boolean raw, Cell cell) {
            if (raw) {
                ++count;
            } else if (cell.isNumber()) {
                ++count;
            }
        }

        @Override
        public final byte getKind() {
            return 124;
        }
    }
    
    @Override
    public final boolean isThreadSafe() {
        return true;
    }
}
