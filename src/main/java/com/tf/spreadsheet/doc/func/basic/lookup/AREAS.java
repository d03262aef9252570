/*
 * Counts the areas of a reference. An AreaList answers with its size; any other argument goes
 * through toArea, which either accepts one area or throws, and the thrown code becomes the
 * ErrorValue result.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * AREAS(reference): the number of areas in a reference (a union counts each); anything but a
 * reference is #VALUE!.
 */
public class AREAS extends AbstractFunction {

   private static final int[] paramTypes = { 3 };

   public AREAS() {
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
         if (args[0] instanceof AreaList) {
            return Double.valueOf(((AreaList) args[0]).size());
         }
         // one area; no reference is #VALUE!, an error value gives its code
         toArea(args[0]);
         // A single area counts as one whatever its size.
         return Double.valueOf(1);
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      }
   }
}
