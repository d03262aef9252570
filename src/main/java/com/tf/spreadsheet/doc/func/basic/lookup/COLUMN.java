/*
 * With no argument or a blank one, returns the formula's own 1-based column. Otherwise ROW.area
 * reads the argument as an area, and the result is either one column number or a one-row array of
 * them.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * COLUMN([reference]): the column number of the reference, or of the formula's cell when it is
 * left out. A reference of several columns gives the row of its column numbers (an array; a cell
 * shows the first).
 */
public class COLUMN extends AbstractFunction {

   private static final int[] paramTypes = { 3 };

   public COLUMN() {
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
            // col is 0-based, so a formula in column A gives 1.
            return Double.valueOf(col + 1);
         }
         CellArea a = ROW.area(args[0]);
         // A single row with one entry per column; an area over C to E (firstCol 2) gives {3, 4,
         // 5}.
         Object[][] cols = new Object[1][a.getColumnCount()];
         for (int i = 0; i < cols[0].length; i++) {
            cols[0][i] = Double.valueOf(a.firstCol + i + 1);
         }
         // A one-column area gives a plain number instead of an array.
         return cols[0].length == 1 ? cols[0][0] : cols;
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      }
   }
}
