/*
 * Resolves an operand by evaluating it with a fresh FormulaEvaluator for each call, then makes
 * every reference result an AreaList with a known sheet. Other values pass through unchanged.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Reads what a compiled operand stands for: a reference as an AreaList (its areas, and the sheet
 * they lie on), anything else as its value.
 */
public final class OperandParser {
   final Workbook book;

   public OperandParser(Workbook book) {
      this.book = book;
   }

   /** The operand of the formula bytes, compiled for the sheet. */
   public Object resolve(byte[] ptg, int sheet) {
      Object v = new FormulaEvaluator(book).evaluateOperand(ptg, sheet);
      // ErrorRange values are left as they are, even when they are areas.
      if (v instanceof CellArea && !(v instanceof ErrorRange)) {
         AreaList l = new AreaList((CellArea) v);
         // A RefValue names its own first sheet; a plain area lies on the sheet passed in.
         l.sheetIndex = v instanceof RefValue ? ((RefValue) v).firstSheet : sheet;
         return l;
      }
      if (v instanceof AreaList) {
         AreaList l = (AreaList) v;
         // A negative sheetIndex counts as unset, so it is filled from the first area when that
         // area is a RefValue, otherwise from the sheet passed in; an empty list also takes the
         // sheet passed in.
         if (l.sheetIndex < 0) {
            l.sheetIndex = l.size() > 0 && l.get(0) instanceof RefValue ? ((RefValue) l.get(0)).firstSheet : sheet;
         }
      }
      return v;
   }
}
