/*
 * Counts the blank cells in one or more areas: evaluate accepts an AreaList or a single CellArea,
 * resolves each area's sheet with resolveRange and adds up the counts from countBlankCells. That
 * method splits an area into rows above sheet.getFirstRow(), rows within the sheet's first and
 * last row, and rows below sheet.getLastRow(). The two outer bands are counted from their size
 * alone, and only the middle band is read cell by cell. Other argument types give code 3, and
 * unexpected exceptions are logged and become code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.TextCell;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Counts empty cells specified by the given ranges.
 */
public class COUNTBLANK extends AbstractFunction {
    
    /**
     * Constructs this function.
     */
    public COUNTBLANK() {
        resultType = 1;
        helpId = 39;
        flags = 26;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object evaluate(Workbook workbook, 
                             Object[] args, 
                             int sheetIndex, 
                             int rowIndex,
                             int columnIndex,
                             int rowNum, 
                             int columnNum, 
                             byte isInArray, 
                             boolean isSum) {
        int blankNum = 0;
        try {
            if (args[0] instanceof AreaList) {
                AreaList areaList = (AreaList) args[0];
                // Each area of the list is resolved on its own before its cells are counted, and
                // the per-area counts are summed.
                for (int i = 0; i < areaList.size(); i++) {
                    CellArea areaItem = areaList.get(i);
                    Sheet sheet = resolveRange(workbook, areaItem, sheetIndex);
                    
                    blankNum += countBlankCells(sheet, areaList.get(i)); 
                    

                }
            } else if (args[0] instanceof CellArea && !(args[0] instanceof ErrorRange)) {
                CellArea area = (CellArea) args[0];
                Sheet sheet = resolveRange(workbook, area, sheetIndex);
                blankNum += countBlankCells(sheet, area);
            } else {
                return new ErrorValue((byte) 3);
            }
            return new Double(blankNum);
        } catch (FunctionException exc) {
            return new ErrorValue(exc.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        } 
    }
    
    /**
     * Get sheet which specified range.
     * @param workbook current workbook.
     * @param areaItem specified range.
     * @param sheetIndex sheet index (according to position).
     * @return an instance of sheet which specified range.
     * @throws FunctionException If the sheet isn't existed.
     */
    private static Sheet resolveRange(Workbook workbook, CellArea areaItem, int sheetIndex) throws FunctionException {
        Sheet sheet = null;
        // A RefValue area is looked up through ValueResolver with the current sheet index; any
        // other area is taken from the sheet at sheetIndex.
        if (areaItem instanceof RefValue){
            RefValue rangeKey = (RefValue) areaItem;
            sheet = ValueResolver.getSheet(workbook, sheetIndex, areaItem);
        } else {
            sheet = workbook.getSheet(sheetIndex);
        }
        return sheet;

    }
    
    /**
     * Count blank cell in specified range.
     * @param sheet sheet which specified range.
     * @return blank cell number.
     */
    private final int countBlankCells(Sheet sheet, CellArea area) {
        int r = area.firstRow;
        int lr = sheet.getFirstRow();
        CellArea bArea = null;
        //rows above the sheet's first row are all blank
        if (r < lr) {
            if (area.lastRow < sheet.getFirstRow()) {
                bArea = area.copy();
            } else {
                CellArea bTempArea = new CellArea(true, area.firstRow, true, area.firstCol, true, sheet.getFirstRow() - 1, true, area.lastCol);
                bArea = bTempArea;
            }
        }
        int blankNum = 0;
        if (bArea != null) {
            // These cells are counted as columns times rows, with no cell reads. For example, an
            // area of rows 2 to 12 and columns 1 to 3 on a sheet spanning rows 5 to 10 gives rows
            // 2 to 4 here.
            blankNum = bArea.getColumnCount() * bArea.getRowCount();
        }
        //get blank cell in sheet.
        CellArea aArea = null;
        // The middle band runs from the later of the two first rows to the earlier of area.lastRow
        // and the sheet's last row. It is empty when the area lies wholly above the first row or
        // starts below the last row; in the example, it covers rows 5 to 10.
        if (area.firstRow < sheet.getFirstRow()) {
            if (area.lastRow >= sheet.getFirstRow()) {
                if (sheet.getFirstRow() <= area.lastRow && area.lastRow <= sheet.getLastRow()) {
                    CellArea aTempArea = new CellArea(true, sheet.getFirstRow(), true, area.firstCol, true, area.lastRow, true, area.lastCol);
                    aArea = aTempArea;
                } else {
                    aArea = new CellArea(true, sheet.getFirstRow(), true, area.firstCol, true, sheet.getLastRow(), true, area.lastCol);
                    
                }
            }
        } else {
            if (sheet.getFirstRow() <= area.firstRow && area.firstRow <= sheet.getLastRow()) {
                if (area.lastRow <= sheet.getLastRow()) {
                    aArea = area.copy();
                } else {
                    aArea = new CellArea(true, area.firstRow, true, area.firstCol, true, sheet.getLastRow(), true, area.lastCol);
                }
            }
        }
        
        if (aArea != null) {
            for (int i = aArea.firstRow; i <= aArea.lastRow; i++) {
                for (int j = aArea.firstCol; j <= aArea.lastCol; j++) {
                    Cell cell = sheet.getCell(i, j);
                    boolean blank = false;
                    // Check whether the cell is in-blank or not
                    if (cell.isOverlapped() || cell.isPointer()) {
                        // if overlap or pointer than blank
                        blank = true;
                    } else {
                        Workbook book = sheet.getWorkbook();

                        // if qutation prefixed cell than blank
                        boolean qutatedCell = false;
                        char[] qutePrefix;
                        // A text cell whose whole text is a single apostrophe counts as blank.
                        if (cell.getType() == 2 && cell instanceof TextCell
                                && (qutePrefix = ((TextCell)cell).getText(book).toCharArray()).length == 1
                                && '\'' == (qutePrefix[0])) {
                            qutatedCell = true;
                        }

                        // check the other conditions
                        if (qutatedCell) {
                            blank = true;
                        } else if (cell.isValueCell()) {
                            int type = cell.getType();
                            boolean isEmptyString = (type == 2 && cell.getText(sheet.getWorkbook()) == null)
                                    || (type == 2 && cell.getText(sheet.getWorkbook()).equals(""));
                            boolean isBlank = (type == 0 || type == -1);
                            if (isBlank || isEmptyString) {
                                blank = true;
                            }
                        }
                    }

                    if (blank) {
                        blankNum++;
                    }
                }
            }
        }
        
        CellArea eArea = null;
        // The rows of the area below the sheet's last row are added whenever the area reaches past
        // that row.
        if (area.lastRow > sheet.getLastRow()) {
            // The band below starts after the sheet's last row, or at area.firstRow if that is
            // later, and runs to area.lastRow. In the example it covers rows 11 to 12, which are
            // added by size.
            eArea = new CellArea(true, Math.max(area.firstRow, sheet.getLastRow() + 1), true, area.firstCol, true, area.lastRow, true, area.lastCol);
        }
        
        if (eArea != null) {
            blankNum = blankNum + (eArea.getColumnCount() * eArea.getRowCount());
        }
        
        return blankNum;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getForceScalarArgMask() {
        return 1;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean acceptsReferences() {
        return true;
    }
    
    /** arguments */
    private static final int[] argTypes = {
        3                                                                   };
}
