/*
 * Evaluates the ROW spreadsheet function. With no argument, or a blank one, evaluate answers from
 * the formula's own position. Otherwise it resolves the argument to a single area through area and
 * returns that area's one-based row numbers. The package-visible area helper is also called by
 * ROWS.size, so how it treats area lists decides the result of both functions. A FunctionException
 * thrown along the way comes back as an ErrorValue result instead of propagating.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * ROW([reference]): the row number of the reference, or of the formula's cell when it is left
 * out. A reference of several rows gives the column of its row numbers (an array; a cell shows
 * the first).
 */
public class ROW extends AbstractFunction {

   private static final int[] paramTypes = { 3 };

   public ROW() {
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
         if (args.length == 0 || args[0] == BlankArg.INSTANCE) {
            // The row index is zero-based, so a formula in the first row gives 1.
            return Double.valueOf(row + 1);
         }
         CellArea a = area(args[0]);
         // The grid has one column and one Double per row of the area; an area with firstRow 4
         // that spans 3 rows fills it with 5, 6 and 7.
         Object[][] rows = new Object[a.getRowCount()][1];
         for (int i = 0; i < rows.length; i++) {
            rows[i][0] = Double.valueOf(a.firstRow + i + 1);
         }
         // A one-row area gives back the bare Double instead of a 1x1 array.
         return rows.length == 1 ? rows[0][0] : rows;
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      }
   }

   /** The one area of a reference argument: #REF! for several areas, #VALUE! for no reference. */
   static CellArea area(Object arg) throws FunctionException {
      if (arg instanceof AreaList) {
         if (((AreaList) arg).size() != 1) {
            throw new FunctionException((byte) 3);
         }
         // A list that holds exactly one area is unwrapped, so toArea receives the area itself.
         arg = ((AreaList) arg).get(0);
      }
      return toArea(arg);
   }
}
