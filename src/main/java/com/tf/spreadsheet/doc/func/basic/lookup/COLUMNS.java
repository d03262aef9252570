/*
 * Returns the column count of a reference or array by passing its argument to ROWS.size. A
 * FunctionException thrown there becomes the ErrorValue result.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * COLUMNS(array): the number of columns of a reference or an array (a single value has one); a
 * reference of several areas is #REF!.
 */
public class COLUMNS extends AbstractFunction {

   private static final int[] paramTypes = { 2 };

   public COLUMNS() {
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
         // Index 1 of the pair ROWS.size returns holds the column count.
         return Double.valueOf(ROWS.size(args[0])[1]);
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      }
   }
}
