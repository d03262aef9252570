/*
 * Cell factory tied to one workbook. Each createCell reads the workbook's useExtendedCells flag at
 * call time and returns an ExtendedCell when it is set and a BasicCell otherwise.
 */
package com.tf.cvcalc.doc;

final class CellFactory extends BaseCellFactory {
    private final Workbook workbook;

    CellFactory(Workbook workbook) {
        this.workbook = workbook;
    }

    @Override
    public final com.tf.spreadsheet.doc.SheetCell createCell(int row, int column) {
        if (this.workbook.useExtendedCells) {
            return new ExtendedCell(row, column);
        }
        return new BasicCell(row, column);
    }
}
