/*
 * Builds an address string. The row, column, abs_num and a1 arguments are read through an
 * ArgEvaluator placed at the formula's cell and checked against the workbook's limits, then
 * written in A1 or R1C1 form, with a sheet-name prefix that SheetNameUtil decides whether to
 * quote. A FunctionException becomes an ErrorValue with its code, and any other throwable is
 * logged and becomes code 2.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.SheetNameUtil;

/**
 * ADDRESS(row_num, column_num, [abs_num], [a1], [sheet_text]): a cell's address as text. abs_num
 * 1 (the default) makes row and column absolute, 2 the row only, 3 the column only, 4 neither; a1
 * FALSE writes R1C1 (relative parts in brackets). A row or column outside the sheet or another
 * abs_num is #VALUE!.
 */
public class ADDRESS extends AbstractFunction {

   private static final int[] paramTypes = { 1, 1, 1, 1, 1 };

   public ADDRESS() {
      minArgs = 2;
      maxArgs = 5;
      resultType = 1;
   }

   @Override
   public final int[] getArgTypes() {
      return paramTypes;
   }

   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      try {
         ArgEvaluator ae = getArgEvaluator(wb);
         ae.setPosition(sheet, row, col);
         int r = toInt(ae.toDouble(args[0]));
         int c = toInt(ae.toDouble(args[1]));
         int abs = given(args, 2) ? toInt(ae.toDouble(args[2])) : 1;
         // A left-out or blank a1 means A1 style; a given one is converted with
         // ValueCoercer.toBoolean.
         boolean a1 = !given(args, 3) || ValueCoercer.toBoolean(true, ae.resolve(args[3]));
         // r and c are 1-based at this point, so they are checked against the workbook's maximum
         // plus one.
         if (r < 1 || r > wb.getMaxRow() + 1 || c < 1 || c > wb.getMaxCol() + 1 || abs < 1 || abs > 4) {
            throw new FunctionException((byte) 2);
         }
         // abs 1 and 2 make the row absolute and abs 1 and 3 the column. For example abs 3 at row
         // 5, column 3 gives "$C5".
         boolean rowAbs = abs <= 2;
         boolean colAbs = abs % 2 == 1;
         // In R1C1 a relative part writes the same number in brackets, so abs 4 at row 5, column 3
         // gives "R[5]C[3]".
         String ref = a1 ? (colAbs ? "$" : "") + columnName(c - 1) + (rowAbs ? "$" : "") + r
               : "R" + (rowAbs ? "" + r : "[" + r + "]") + "C" + (colAbs ? "" + c : "[" + c + "]");
         String name = given(args, 4) ? ae.toText(args[4]) : "";
         // An empty sheet_text adds no prefix, the same as leaving it out.
         if (name.length() > 0) {
            // When quoting is needed, each ' inside the name is doubled, so it's becomes
            // 'it''s'!$A$1.
            ref = (SheetNameUtil.needsQuoting(name) ? "'" + name.replace("'", "''") + "'" : name) + "!" + ref;
         }
         return ref;
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      } catch (Throwable th) {
         TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
         return new ErrorValue((byte) 2);
      }
   }

   /**
    * An argument counts as given only when it is present and isn't the blank placeholder, so
    * ADDRESS(1,1,,FALSE) still uses the default abs_num of 1.
    */
   private static boolean given(Object[] args, int i) {
      return args.length > i && args[i] != BlankArg.INSTANCE;
   }

   /** The letters of a 0-based column: A to Z, then AA. */
   static String columnName(int col) {
      String name = "";
      for (int c = col + 1; c > 0; c = (c - 1) / 26) {
         name = (char) ('A' + (c - 1) % 26) + name;
      }
      return name;
   }
}
