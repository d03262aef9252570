/*
 * Evaluates ROWS by measuring its argument with size and returning the first entry of the pair,
 * which is the row count. size returns both dimensions, so a caller that counts columns can read
 * the second entry from the same helper. It measures literal arrays of Object or double elements
 * directly, measures references through ROW.area, and counts any other value as a single cell. A
 * FunctionException raised while resolving a reference becomes the ErrorValue result.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * ROWS(array): the number of rows of a reference or an array (a single value has one); a
 * reference of several areas is #REF!.
 */
public class ROWS extends AbstractFunction {

   private static final int[] paramTypes = { 2 };

   public ROWS() {
      minArgs = 1;
      maxArgs = 1;
      resultType = 1;
   }

   @Override
   public final int[] getArgTypes() {
      return paramTypes;
   }

   @Override
   public final boolean acceptsReferences() {
      return true;
   }

   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      try {
         // Index 0 of size's pair is the row count.
         return Double.valueOf(size(args[0])[0]);
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      }
   }

   /** The rows and columns of an array argument (ROWS, COLUMNS); an error value throws its code. */
   static int[] size(Object arg) throws FunctionException {
      if (arg instanceof Object[][]) {
         // Rows are the outer length; columns are taken from the first row.
         return new int[] { ((Object[][]) arg).length, ((Object[][]) arg)[0].length };
      }
      if (arg instanceof double[][]) {
         return new int[] { ((double[][]) arg).length, ((double[][]) arg)[0].length };
      }
      // An ErrorRange goes through ROW.area as well, so toArea decides the error that a bad
      // reference produces.
      if (arg instanceof CellArea || arg instanceof AreaList || arg instanceof ErrorRange) {
         CellArea a = ROW.area(arg);
         return new int[] { a.getRowCount(), a.getColumnCount() };
      }
      // A scalar such as 5, or a text value, counts as a 1x1 array.
      return new int[] { 1, 1 };
   }
}
