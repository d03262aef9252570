/*
 * Walks a compiled formula tree depth-first, children before the parent. For each RefToken whose
 * area is a RefValue without a sheet-ref index, it adds a SheetRef to the workbook's table, built
 * from the local sheet index and the value's first and last sheets. The index the table returns is
 * stored back on the value as a short.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Gives each 3-D reference its entry in the workbook's sheet-ref table (added when absent), so
 * that it is written with the entry's index.
 */
final class TokenFixer {
   byte formulaType;
   int sheetIndex;
   private final Workbook workbook;
   private final PtgCleaner cleaner;

   TokenFixer(Workbook workbook, PtgCleaner cleaner) {
      this.workbook = workbook;
      this.cleaner = cleaner;
   }

   void fix(FormulaElement tree) {
      if (tree == null) {
         return;
      }
      for (int i = 0; i < tree.getChildCount(); i++) {
         fix(tree.getChild(i));
      }
      if (tree instanceof RefToken && ((RefToken) tree).getArea() instanceof RefValue) {
         RefValue v = (RefValue) ((RefToken) tree).getArea();
         // A negative index means the reference has no entry yet. Once an index is stored, running
         // fix again over the same tree adds nothing.
         if (v.getSheetRefIndex() < 0) {
            int local = workbook.sheetInfos.getLocalIndex();
            v.setSheetRefIndex((short) workbook.sheetRefs.add(new SheetRef(local, v.firstSheet, v.lastSheet)));
         }
      }
   }
}
