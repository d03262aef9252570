/*
 * Turns text into a live reference. The text is read at the formula's cell, rewritten from R1C1 to
 * A1 when a1 is FALSE, compiled as "=" plus the text by the workbook's parser on the formula's
 * sheet, and evaluated as an operand. Only a CellArea or AreaList result is returned, and
 * isVolatile reports true. Text that can't be read, parse errors and non-reference results give
 * code 3, other FunctionExceptions keep their code, and anything else is logged and becomes code
 * 2.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;
import com.tf.spreadsheet.doc.formula.FormulaException;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * INDIRECT(ref_text, [a1]): the reference that the text names, read by the workbook's formula
 * parser on the formula's sheet (A1 style; R1C1 when a1 is FALSE, R[n]C[n] counted from the
 * formula's cell). Text that names no reference is #REF!.
 */
public class INDIRECT extends AbstractFunction {

   private static final int[] paramTypes = { 1, 1 };
   /** an R1C1 cell or area after the sheet: R2C3, R[-1]C, R1C1:R2C[2] */
   private static final Pattern R1C1 = Pattern.compile("(?i)R(\\[-?\\d+\\]|\\d*)C(\\[-?\\d+\\]|\\d*)(?::R(\\[-?\\d+\\]|\\d*)C(\\[-?\\d+\\]|\\d*))?");

   public INDIRECT() {
      minArgs = 1;
      maxArgs = 2;
      resultType = 3;
   }

   @Override
   public final int[] getArgTypes() {
      return paramTypes;
   }

   @Override
   public final boolean isVolatile() {
      return true;
   }

   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      try {
         ArgEvaluator ae = getArgEvaluator(wb);
         ae.setPosition(sheet, row, col);
         String text = ae.toText(args[0]);
         // Only a given, non-blank a1 that converts to false switches to R1C1; a missing or blank
         // one keeps A1.
         if (args.length > 1 && args[1] != BlankArg.INSTANCE && !ValueCoercer.toBoolean(true, ae.resolve(args[1]))) {
            text = toA1(text, row, col);
         }
         // A null from toA1, or empty text, falls through to code 3.
         if (text != null && text.length() > 0) {
            Object ref = new FormulaEvaluator(wb).evaluateOperand(wb.getFormulaManager().getParser().compileFormula("=" + text, sheet, true), sheet);
            if (ref instanceof CellArea || ref instanceof AreaList) {
               return ref;
            }
         }
         return new ErrorValue((byte) 3);
      } catch (FormulaException ex) {
         return new ErrorValue((byte) 3);
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      } catch (Throwable th) {
         TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
         return new ErrorValue((byte) 2);
      }
   }

   /** R1C1 text as A1 text (the sheet kept); null where it is no R1C1 reference or leaves the sheet. */
   private static String toA1(String text, int row, int col) {
      // With no '!' lastIndexOf gives -1, so the whole text is matched and the sheet prefix built
      // below is empty.
      int bang = text.lastIndexOf('!');
      Matcher m = R1C1.matcher(text.substring(bang + 1));
      if (!m.matches()) {
         return null;
      }
      String first = cell(m.group(1), m.group(2), row, col);
      String last = m.group(3) == null ? "" : cell(m.group(3), m.group(4), row, col);
      // For "Sheet2!R2C[1]" at 0-based row 4, column 0: the row is absolute 2 and the column 0 +
      // 1, so the result is "Sheet2!B$2". A second cell adds ":" and its A1 form.
      return first == null || last == null ? null : text.substring(0, bang + 1) + first + (last.length() > 0 ? ":" + last : "");
   }

   /** One R1C1 cell in A1: a number is absolute ($), [n] or nothing counts from the formula's cell. */
   private static String cell(String r, String c, int row, int col) {
      int i = place(r, row);
      int j = place(c, col);
      // A place before the first row or column, from R0 or from an offset such as R[-5] on row 2,
      // rejects the whole reference.
      if (i < 0 || j < 0) {
         return null;
      }
      // The $ signs follow R1C1 absoluteness: an absolute column gives "$" before the letters and
      // an absolute row gives "$" before the number.
      return (absolute(c) ? "$" : "") + ADDRESS.columnName(j) + (absolute(r) ? "$" : "") + (i + 1);
   }

   /** A 0-based row or column of an R1C1 part: 5 is the fifth, [n] or nothing counts from at. */
   private static int place(String part, int at) {
      if (absolute(part)) {
         // An absolute part is 1-based, so "5" gives 4 and "0" gives -1.
         return Integer.parseInt(part) - 1;
      }
      // An empty part adds 0, and "[-3]" has its brackets removed and adds -3 to the 0-based
      // position at.
      return at + (part.length() == 0 ? 0 : Integer.parseInt(part.substring(1, part.length() - 1)));
   }

   private static boolean absolute(String part) {
      return part.length() > 0 && part.charAt(0) != '[';
   }
}
