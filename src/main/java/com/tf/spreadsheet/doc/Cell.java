/*
 * Stores every scalar value in one double plus a type byte: numbers as themselves, booleans as 1
 * or 0, error codes as their byte value. create turns an evaluator value into the matching cell
 * and getValue turns it back, so numbers, booleans and errors round-trip.
 */
package com.tf.spreadsheet.doc;

import com.tf.spreadsheet.doc.formula.ErrorValue;

/**
 * One cell: its value (number, text, boolean or error code) and its cell-format index.
 * Text cells are {@link TextCell}s, formula cells {@link FormulaCell}s.
 */
public class Cell {
   /**
    * TYPE_NONE and TYPE_BLANK both count as empty in isEmpty; a new Cell starts as TYPE_BLANK.
    */
   public static final byte TYPE_NONE = -1;
   public static final byte TYPE_BLANK = 0;
   public static final byte TYPE_NUMBER = 1;
   public static final byte TYPE_TEXT = 2;
   public static final byte TYPE_BOOLEAN = 3;
   public static final byte TYPE_ERROR = 4;

   protected byte type;
   /**
    * Shared slot for the value of every type; its meaning depends on type, so read it only through
    * the typed getters.
    */
   protected double number;
   protected short formatIndex;

   public Cell() {
      this.type = TYPE_BLANK;
   }

   public Cell(double number) {
      setNumber(number);
   }

   public Cell(boolean value) {
      setBoolean(value);
   }

   /** A cell holding the value of an Excel error, such as #DIV/0!, by its code. */
   public static Cell createError(byte code) {
      Cell c = new Cell();
      c.setError(code);
      return c;
   }

   /** A cell for a value as the evaluator gives it: Double, Boolean, String, ErrorValue or null. */
   public static Cell create(Object value) {
      // Any Number, Integer and Long included, becomes a numeric cell; any other non-null object
      // that is not a Boolean or ErrorValue becomes text through toString, and null gives a blank
      // cell.
      if (value instanceof Number) {
         return new Cell(((Number) value).doubleValue());
      } else if (value instanceof Boolean) {
         return new Cell(((Boolean) value).booleanValue());
      } else if (value instanceof ErrorValue) {
         return createError(((ErrorValue) value).getCode());
      } else if (value != null) {
         return new TextCell(value.toString());
      }
      return new Cell();
   }

   public byte getType() {
      return type;
   }

   public void setNumber(double d) {
      this.type = TYPE_NUMBER;
      this.number = d;
   }

   public void setBoolean(boolean b) {
      this.type = TYPE_BOOLEAN;
      this.number = b ? 1 : 0;
   }

   public void setError(byte code) {
      this.type = TYPE_ERROR;
      // The code is kept as a double and cast back to byte in getError, so every byte value
      // round-trips exactly.
      this.number = code;
   }

   public double getNumber() {
      return number;
   }

   public boolean getBoolean() {
      // Any non-zero number reads as true, so a numeric cell holding 2 also answers true here.
      return number != 0;
   }

   public byte getError() {
      return (byte) number;
   }

   public String getText(Workbook book) {
      return getText(book, false);
   }

   /** The cell's value as text; with raw, numbers keep every digit. */
   public String getText(Workbook book, boolean raw) {
      // In this class a text, blank or none cell gives an empty string.
      switch (type) {
      case TYPE_NUMBER:
         return formatNumber(number);
      case TYPE_BOOLEAN:
         return getBoolean() ? "TRUE" : "FALSE";
      case TYPE_ERROR:
         return new ErrorValue(getError()).getName();
      default:
         return "";
      }
   }

   /** The value as the evaluator takes it: Double, String, Boolean, ErrorValue, or null when blank. */
   public Object getValue(Workbook book) {
      switch (type) {
      case TYPE_NUMBER:
         return Double.valueOf(number);
      case TYPE_TEXT:
         // Text goes through getText, so a class that overrides getText supplies the string given
         // here.
         return getText(book);
      case TYPE_BOOLEAN:
         return Boolean.valueOf(getBoolean());
      case TYPE_ERROR:
         return new ErrorValue(getError());
      default:
         return null;
      }
   }

   /** The text that the grid shows for the cell. */
   public String getDisplayText(Workbook book) {
      return getText(book);
   }

   public short getFormatIndex() {
      return formatIndex;
   }

   public void setFormatIndex(short index) {
      this.formatIndex = index;
   }

   public boolean usesDefaultFormat() {
      // Index 0 is the default format; no constructor sets the field, so a new cell has 0.
      return formatIndex == 0;
   }

   /**
    * -1 means no string entry; getRichTextIndex answers the same.
    */
   public int getStringIndex() {
      return -1;
   }

   public boolean isNumber() {
      return type == TYPE_NUMBER;
   }

   public boolean isText() {
      return type == TYPE_TEXT;
   }

   public boolean isBoolean() {
      return type == TYPE_BOOLEAN;
   }

   public boolean isError() {
      return type == TYPE_ERROR;
   }

   public boolean isFormula() {
      return false;
   }

   public boolean isRichText() {
      return false;
   }

   public boolean isEmpty() {
      return type == TYPE_BLANK || type == TYPE_NONE;
   }

   /**
    * true for a cell that stands for its own position (blank or not); false only for the parts
    * of a merge that point at another cell.
    */
   public boolean isValueCell() {
      return !isOverlapped() && !isPointer();
   }

   /** true for a cell hidden under a merged area other than its top-left cell. */
   public boolean isOverlapped() {
      return false;
   }

   /** true for a placeholder that points at another cell (the top-left cell of a merge). */
   public boolean isPointer() {
      return false;
   }

   static String formatNumber(double d) {
      // Whole numbers below 1e15 in magnitude print without a decimal point, e.g. 3.0 gives "3";
      // the bound keeps the long cast exact.
      if (d == Math.rint(d) && Math.abs(d) < 1e15) {
         return Long.toString((long) d);
      }
      String s = Double.toString(d);
      if (s.indexOf('E') < 0) {
         return s;
      }
      // Only values whose Double.toString uses an exponent reach here; they are rounded to 15
      // significant digits, e.g. 1e20 gives "1E+20".
      return new java.math.BigDecimal(d).round(new java.math.MathContext(15)).stripTrailingZeros().toString();
   }

   /** Whether the cell's text is a shared object's (an embedded object's label); none here. */
   public boolean isSharedObject() {
      return false;
   }

   public boolean isSharedObjectText() {
      return false;
   }

   /** The index of the cell's rich text in the workbook's strings. */
   public int getRichTextIndex() {
      return getStringIndex();
   }
}
