package com.tf.spreadsheet.doc;

import com.tf.spreadsheet.doc.formula.ErrorValue;

/**
 * A cell holding a formula: its ptg bytes, the place it stands at, and the cached result (the
 * value that the file stored or the evaluator last gave).
 */
public class FormulaCell extends Cell {
   protected byte[] tokens;
   protected int row;
   protected int column;
   protected String stringResult;

   public FormulaCell(byte[] tokens, int row, int column) {
      this.tokens = tokens;
      this.row = row;
      this.column = column;
   }

   public final byte[] getTokens() {
      return tokens;
   }

   public final void setTokens(byte[] tokens) {
      this.tokens = tokens;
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
      stringResult = null;
      if (value instanceof Number) {
         setNumber(((Number) value).doubleValue());
      } else if (value instanceof Boolean) {
         setBoolean(((Boolean) value).booleanValue());
      } else if (value instanceof ErrorValue) {
         setError(((ErrorValue) value).getCode());
      } else if (value != null) {
         type = TYPE_TEXT;
         stringResult = value.toString();
      } else {
         type = TYPE_BLANK;
      }
   }

   @Override
   public String getText(Workbook book, boolean raw) {
      if (type == TYPE_TEXT) {
         return stringResult == null ? "" : stringResult;
      }
      return super.getText(book, raw);
   }
}
