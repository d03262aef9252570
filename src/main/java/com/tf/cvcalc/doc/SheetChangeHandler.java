package com.tf.cvcalc.doc;

public final class SheetChangeHandler extends com.tf.spreadsheet.doc.NameEventHandler {
    public SheetChangeHandler(Workbook book) {
        super(book);
    }

    @Override
    protected final void handleName(com.tf.spreadsheet.doc.DefinedName chg) {
        // Global names, and names whose sheet index finds no sheet, are ignored here.
        if (!chg.global && ((Workbook) super.getBook()).getSheet(chg.getSheetIndex()) != null) {
            CalcSheet.releaseName(chg, chg.getName());
        }
    }

    @Override
    protected final void handleNameAt(int id, com.tf.spreadsheet.doc.DefinedName chg) {
        // The base handling runs first, and only after it is a sheet-scoped name attached to its
        // sheet, if that sheet exists.
        super.handleNameAt(id, chg);
        if (!chg.global) {
            CalcSheet sheet = ((Workbook) super.getBook()).getSheet(chg.getSheetIndex());
            if (sheet != null) {
                sheet.attachName(chg, chg.getName());
            }
        }
    }
}
