/*
 * Declares three argument types and reports that it takes references, but evaluate reads none of
 * its arguments. Every call returns error code 3.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * GETPIVOTDATA(data_field, pivot_table, [field, item], ...): a value of a pivot table's report.
 * The viewer holds no pivot tables, so it gives #REF!, as the function does where the reference
 * reaches no pivot table.
 */
public class GETPIVOTDATA extends AbstractFunction {

   private static final int[] paramTypes = { 1, 3, 1 };

   public GETPIVOTDATA() {
      minArgs = 2;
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
      // The arguments are never read, so no argument error can take the place of code 3.
      return new ErrorValue((byte) 3);
   }
}
