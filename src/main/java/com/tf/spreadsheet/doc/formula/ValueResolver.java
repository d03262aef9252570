/*
 * Static helpers that turn reference arguments into values. resolve performs the implicit
 * intersection used by AbstractFunction.call and the argument readers. It reads cells through
 * getSheet, which prefers a RefValue's own first sheet over the formula's sheet. resolveArea wraps
 * a reference as a RangeValue, and the array helpers shape arguments and results as Object[][].
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Reads references: a reference argument as its single value, as a table of values, or as the
 * sheet it points at.
 */
public final class ValueResolver {
   private ValueResolver() {
   }

   /** The sheet a reference points at: a RefValue's first sheet, else the formula's sheet. */
   public static Sheet getSheet(Workbook book, int sheet, CellArea area) {
      if (area instanceof RefValue) {
         return book.getSheet(((RefValue) area).firstSheet);
      }
      return book.getSheet(sheet);
   }

   /**
    * The single value that an argument stands for at a formula's cell: a one-cell reference
    * gives its value; a row or column range gives the cell in the formula's column or row
    * (#VALUE! when there is none); a several-area reference gives #VALUE!. Other values are
    * returned as they are.
    */
   public static Object resolve(Workbook book, int sheet, Object value, int row, int col) {
      if (value instanceof AreaList) {
         AreaList l = (AreaList) value;
         // Only a single-area list can be intersected. It is unwrapped and then handled like a
         // plain reference.
         if (l.size() != 1) {
            return new ErrorValue((byte) 2);
         }
         value = l.get(0);
      }
      // An ErrorRange is not read as cells; it falls through and is returned unchanged at the end.
      if (value instanceof CellArea && !(value instanceof ErrorRange)) {
         CellArea a = (CellArea) value;
         Sheet s = getSheet(book, sheet, a);
         if (s == null) {
            return new ErrorValue((byte) 3);
         }
         int r = a.firstRow;
         int c = a.firstCol;
         if (!a.isSingleCell()) {
            // A one-column range is tried first. Example: a column spanning rows 2 to 10 with the
            // formula at row 5 reads the cell at row 5 of that column. A one-row range with the
            // formula's column inside its span reads the cell in that column. A block, or a
            // formula outside the span, gives code 2.
            if (a.firstCol == a.lastCol && row >= a.firstRow && row <= a.lastRow) {
               r = row;
            } else if (a.firstRow == a.lastRow && col >= a.firstCol && col <= a.lastCol) {
               c = col;
            } else {
               return new ErrorValue((byte) 2);
            }
         }
         return s.getCellValue(r, c);
      }
      if (value instanceof Object[][]) {
         Object[][] arr = (Object[][]) value;
         // An array yields its top-left element; an empty array, or one whose first row is empty,
         // gives code 2.
         return arr.length > 0 && arr[0].length > 0 ? arr[0][0] : new ErrorValue((byte) 2);
      }
      return value;
   }

   /** A reference as a RangeValue read from its sheet. */
   public static RangeValue resolveArea(Workbook book, int sheet, CellArea area) {
      if (area == null) {
         return new RangeValue();
      }
      return new RangeValue(getSheet(book, sheet, area), area);
   }

   /**
    * The arguments of a function that takes them as arrays: each argument as one row of the
    * table, an array argument as its first row.
    */
   public static Object[][] expandArrayArguments(com.tf.spreadsheet.doc.func.AbstractFunction function, Object[] args) {
      Object[][] rows = new Object[args.length][];
      for (int i = 0; i < args.length; i++) {
         // An array argument keeps only its first row, and its other rows are not copied. Each
         // other argument becomes a one-element row.
         rows[i] = args[i] instanceof Object[][] ? ((Object[][]) args[i])[0] : new Object[] {args[i]};
      }
      return rows;
   }

   /** true when the call's mode asks for the result as an array. */
   public static boolean isArrayMode(byte mode) {
      // Only bit 0x40 is tested: for example, mode 0x41 is array mode and 0x01 is not.
      return (mode & 0x40) != 0;
   }

   /** A single value as a 1x1 array. */
   public static Object[][] toArray(Object value) {
      return new Object[][] {{value}};
   }
}
