/*
 * Returns the argument that a 1-based index picks, unchanged, so a reference stays a reference.
 * The function reports that it takes references and is conditional, its result type is 3, and
 * missingValue turns a left-out choice into 0.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * CHOOSE(index_num, value1, ...): the value (or reference) at the index, cut to a whole number;
 * an index below 1 or past the last value is #VALUE!, a value left out is 0.
 */
public class CHOOSE extends AbstractFunction {

   private static final int[] paramTypes = { 1, 3 };

   public CHOOSE() {
      minArgs = 2;
      missingValue = Double.valueOf(0);
      resultType = 3;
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
   public final boolean isConditional() {
      return true;
   }

   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      try {
         ArgEvaluator ae = getArgEvaluator(wb);
         ae.setPosition(sheet, row, col);
         double index = ae.toDouble(args[0]);
         // args[0] is the index, so the valid choices run from 1 to args.length - 1. With three
         // choices args.length is 4: 3.9 passes and is cut to 3, while 4 fails.
         if (index < 1 || index >= args.length) {
            throw new FunctionException((byte) 2);
         }
         // The cast drops the fraction; the index is at least 1 here, so this rounds it down.
         return args[(int) index];
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      } catch (Throwable th) {
         // Any other throwable is logged and becomes code 2.
         TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
         return new ErrorValue((byte) 2);
      }
   }
}
