/*
 * Stores a formula's token bytes with its position and sheet, plus a cached result whose kind sets
 * the cell's type. Readers go through getValue or getText, and both call ensureResult first.
 * ensureResult evaluates the tokens only when no result is held, so a result stored by the file is
 * used as it is. setSheet must be called before evaluation, or the formula is computed on sheet 0.
 */
package com.tf.spreadsheet.doc;

import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;

/**
 * A cell holding a formula: its ptg bytes, the place it stands at, and the cached result (the
 * value that the file stored or the evaluator last gave).
 */
public class FormulaCell extends Cell {
   protected byte[] tokens;
   protected int row;
   protected int column;
   protected String stringResult;
   /** the sheet the cell stands on */
   protected int sheet;
   /** a result is held (from the file or computed) */
   protected boolean hasResult;
   private boolean evaluating;

   public FormulaCell(byte[] tokens, int row, int column) {
      this.tokens = tokens;
      this.row = row;
      this.column = column;
   }

   public final byte[] getTokens() {
      return tokens;
   }

   public final int getRow() {
      return row;
   }

   public final int getColumn() {
      return column;
   }

   @Override
   public final boolean isFormula() {
      return true;
   }

   /** true when the cached result is text. */
   public final boolean isString() {
      return type == TYPE_TEXT;
   }

   /** Stores a result: Double, Boolean, String, ErrorValue, or null for none. */
   public final void setResult(Object value) {
      // A null value clears the held result, so the next getValue or getText evaluates again; any
      // old text is always dropped first.
      hasResult = value != null;
      stringResult = null;
      if (value instanceof Number) {
         setNumber(((Number) value).doubleValue());
      } else if (value instanceof Boolean) {
         setBoolean(((Boolean) value).booleanValue());
      } else if (value instanceof ErrorValue) {
         setError(((ErrorValue) value).getCode());
      } else if (value != null) {
         // Any other object is kept as its toString text.
         type = TYPE_TEXT;
         stringResult = value.toString();
      } else {
         type = TYPE_BLANK;
      }
   }

   public final void setSheet(int sheet) {
      this.sheet = sheet;
   }

   /**
    * Computes the formula when the cell holds no result yet (a formula that was typed or
    * imported as text); a formula that reaches itself gives #VALUE!.
    */
   public final void ensureResult(Workbook book) {
      if (hasResult || book == null || tokens == null) {
         return;
      }
      // The flag is still set while this cell's own evaluation runs, so a formula that reads this
      // cell again lands here and gets an ErrorValue of code 2 instead of recursing without end.
      if (evaluating) {
         setResult(new ErrorValue((byte) 2));
         return;
      }
      evaluating = true;
      try {
         Object v = new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, tokens, sheet, row, column);
         // An evaluator result of null is stored as 0, so the cell always holds a result
         // afterwards.
         setResult(v == null ? Double.valueOf(0) : v);
      } finally {
         // The flag is cleared even when evaluation throws, so a later read can try again.
         evaluating = false;
      }
   }

   @Override
   public Object getValue(Workbook book) {
      ensureResult(book);
      return super.getValue(book);
   }

   @Override
   public String getText(Workbook book, boolean raw) {
      ensureResult(book);
      if (type == TYPE_TEXT) {
         // A text result with no stored string reads as an empty string.
         return stringResult == null ? "" : stringResult;
      }
      return super.getText(book, raw);
   }
}
