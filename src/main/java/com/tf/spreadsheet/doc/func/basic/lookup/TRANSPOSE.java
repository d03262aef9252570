/*
 * Evaluates TRANSPOSE by first turning its argument into an Object[][] grid and then copying each
 * m[i][j] to t[j][i]. A list that holds one area is unwrapped first. An error range or a list of
 * several areas ends the evaluation early with an ErrorValue. A cell reference is read through
 * INDEX.extractRange, a primitive double grid is boxed, and a lone scalar is wrapped as a 1x1
 * grid, so the transpose loop only ever sees one shape.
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
 * TRANSPOSE(array): the array (a reference as its values) with rows and columns swapped; a cell
 * shows its first value. A reference of several areas is #VALUE!.
 */
public class TRANSPOSE extends AbstractFunction {

   private static final int[] paramTypes = { 2 };

   public TRANSPOSE() {
      minArgs = 1;
      maxArgs = 1;
      resultType = 2;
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
   public final boolean isScalarOnly() {
      return false;
   }

   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      // Only an AreaList of size one is unwrapped; a larger list falls through to the AreaList
      // check below.
      Object arg = args[0] instanceof AreaList && ((AreaList) args[0]).size() == 1 ? ((AreaList) args[0]).get(0) : args[0];
      if (arg instanceof ErrorRange) {
         // The result carries the range's own error code.
         return new ErrorValue(((ErrorRange) arg).getCode());
      }
      if (arg instanceof AreaList) {
         return new ErrorValue((byte) 2);
      }
      Object[][] m;
      if (arg instanceof CellArea) {
         // Reads the cell values of the area into a grid of objects.
         m = INDEX.extractRange(wb, (CellArea) arg, sheet);
      } else if (arg instanceof double[][]) {
         double[][] d = (double[][]) arg;
         // Each double is boxed so that the transpose loop works on a single element type.
         m = new Object[d.length][d[0].length];
         for (int i = 0; i < d.length; i++) {
            for (int j = 0; j < d[i].length; j++) {
               m[i][j] = Double.valueOf(d[i][j]);
            }
         }
      } else {
         m = arg instanceof Object[][] ? (Object[][]) arg : new Object[][] { { arg } };
      }
      // The dimensions swap: a 2x3 grid gives a 3x2 result, and m[1][2] lands at t[2][1].
      Object[][] t = new Object[m[0].length][m.length];
      for (int i = 0; i < m.length; i++) {
         for (int j = 0; j < m[i].length; j++) {
            t[j][i] = m[i][j];
         }
      }
      return t;
   }
}
