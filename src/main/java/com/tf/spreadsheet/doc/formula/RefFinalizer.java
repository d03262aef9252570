/*
 * Rewrites a finished tree for shared formulas. finish walks it post-order and, only when
 * context.relativeRefs is set, turns each same-sheet reference into offsets from context.baseRow
 * and baseCol. The settings must be filled in before finish is called.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Writes the relative parts of references as offsets from the base cell when the formula's
 * references are relative (shared formulas): the tokens become their N forms (0x2C/0x2D).
 */
final class RefFinalizer {
   /** the compile's settings: relativeRefs and the base cell */
   final Context context = new Context();
   private final Workbook workbook;

   static final class Context {
      boolean relativeRefs;
      int baseRow;
      int baseCol;
   }

   RefFinalizer(Workbook workbook) {
      this.workbook = workbook;
   }

   void finish(FormulaElement tree) {
      if (tree == null || !context.relativeRefs) {
         return;
      }
      visit(tree);
   }

   private void visit(FormulaElement e) {
      for (int i = 0; i < e.getChildCount(); i++) {
         visit(e.getChild(i));
      }
      // Only base ids 4 and 5 match, so 3D references keep their numbers. After the +8 the id is
      // RefN or AreaN, so a second pass leaves the token alone.
      if (e instanceof RefToken && (PtgUtil.isRef(e.getPtg()) || PtgUtil.isArea(e.getPtg()))) {
         CellArea a = ((RefToken) e).getArea();
         // The CellArea is changed in place, so anything holding the same area sees the offsets.
         // With base row 10, relative row 12 becomes 2 and row 8 becomes -2.
         if (!a.firstRowAbs) {
            a.firstRow -= context.baseRow;
         }
         if (!a.lastRowAbs) {
            a.lastRow -= context.baseRow;
         }
         if (!a.firstColAbs) {
            a.firstCol -= context.baseCol;
         }
         if (!a.lastColAbs) {
            a.lastCol -= context.baseCol;
         }
         // 0x24 becomes 0x2C and 0x25 becomes 0x2D; the class bits are kept, so 0x44 becomes 0x4C.
         e.setPtg((byte) (e.getPtg() + 8));
      }
   }
}
