/*
 * Returns the friendly name when it is present and not blank, and the link location otherwise. The
 * chosen argument passes through unconverted and keeps its own type; only null or the blank
 * placeholder is replaced by 0.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * HYPERLINK(link_location, [friendly_name]): the cell's value is the friendly name, or the link's
 * address when it is left out (a blank cell reads as 0).
 */
public class HYPERLINK extends AbstractFunction {

   private static final int[] paramTypes = { 1, 1 };

   public HYPERLINK() {
      minArgs = 1;
      maxArgs = 2;
      resultType = 1;
   }

   @Override
   public final int[] getArgTypes() {
      return paramTypes;
   }

   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      // HYPERLINK(x) and HYPERLINK(x,) both fall back to x, because a blank second argument counts
      // as left out.
      Object v = args.length > 1 && args[1] != BlankArg.INSTANCE ? args[1] : args[0];
      return v == null || v == BlankArg.INSTANCE ? Double.valueOf(0) : v;
   }
}
