package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FFunction;

/**
 * Walks a formula tree to find whether it calls an FFunction, and records a type in valueType.
 */
public final class FunctionVisitor {
    boolean hasFunction;
    short valueType;
    private Workbook doc;

    void visit(FormulaElement element) {
        // Arguments of functions of type 1 are not inspected.
        if (element instanceof FunctionToken) {
            AbstractFunction function = ((FunctionToken) element).function;
            if (function != null && function.getType() == 1) {
                return;
            }
        }

        // Children are visited first, so a function found in an argument stops later references
        // from setting valueType.
        for (int i = 0; i < element.getChildCount(); ++i) {
            this.visit(element.getChild(i));
        }

        if (element instanceof FunctionCallToken) {
            AbstractFunction function = ((FunctionCallToken) element).function;
            if (function instanceof FFunction) {
                this.hasFunction = true;
                // Each FFunction found overwrites valueType, so the last one visited wins.
                this.valueType = (short) ((FFunction) function).type;
            }
            return;
        }

        // Only the first reference seen before any function sets the type, taken from the area's
        // top-left cell. References into this workbook read from their first sheet.
        if (element instanceof RefToken && !this.hasFunction && this.valueType == 0) {
            CellArea area = ((RefToken) element).getArea();
            Sheet sheet = this.doc.getActiveSheet();
            if (area instanceof RefValue) {
                short refIndex = ((RefValue) area).getSheetRefIndex();
                SheetRef ref = this.doc.sheetRefs.get(refIndex);
                if (ref.bookIndex == this.doc.sheetInfos.getLocalIndex()) {
                    sheet = this.doc.getSheet(ref.firstSheet);
                }
            }

            if (sheet != null) {
                this.valueType = sheet.getCell(area.firstRow, area.firstCol).getType();
            }
        }

    }

    FunctionVisitor(Workbook doc) {
        this.doc = doc;
    }
}
