/*
 * Finds a wildcard pattern in text and exposes its search loop as a static method that fills a
 * reusable Result. evaluate skips the search when the start is out of range, so the status test
 * reports a bad start and a miss as the same error. TextMatcher compares each candidate substring
 * with the pattern.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.TextMatcher;

/**
 * SEARCH(find_text, within_text, [start_num]): the 1-based place of find_text in within_text from
 * start_num on, case ignored, with the wildcards ? * and ~ (empty find_text is found at the
 * start); #VALUE! when it isn't there or the start lies outside the text. Its search is what
 * COUNTIF's criteria matching calls.
 */
public final class SEARCH extends AbstractFunction {

   private static final int[] argumentTypes = { 1, 1, 1 };

   public SEARCH() {
      minArgs = 2;
      maxArgs = 3;
      resultType = 1;
   }

   @Override
   public final int[] getArgTypes() {
      return argumentTypes;
   }

   @Override
   protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
      try {
         ArgEvaluator engine = getArgEvaluator(book);
         engine.setPosition(shtIdx, row, col);
         String find = engine.toText(args[0]);
         String within = engine.toText(args[1]);
         int start = args.length > 2 ? toInt(engine.toDouble(args[2])) : 1;
         Result result = new Result();
         // A start one past the end is accepted, which leaves only the empty substring to test.
         if (start >= 1 && start <= within.length() + 1) {
            search(result, find, within, start);
         }
         if (result.status != 1) {
            throw new FunctionException((byte) 2);
         }
         // result.start is already 1-based, so it is returned as it is.
         return Double.valueOf(result.start);
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      } catch (Throwable ex) {
         TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
         return new ErrorValue((byte) 2);
      }
   }

   /** Where the last search matched: status 1 when found, start and end 1-based and inclusive. */
   public static final class Result {
      public int status;
      public int start;
      public int end;
   }

   /** Searches from the 1-based position from on; the longest match at the first place wins. */
   public static void search(Result result, String pattern, String text, int from) {
      // Reset first so that a Result reused across calls never reports an earlier match when
      // nothing is found.
      result.status = 0;
      result.start = 0;
      result.end = 0;
      // Each start from from - 1 up to the text length is tried, and at each start the end shrinks
      // from the text's end. So the first hit is the leftmost start with its longest substring:
      // for "abc" from 1 the candidates are "abc", "ab", "a", "", then "bc", and so on.
      for (int s = Math.max(0, from - 1); s <= text.length(); s++) {
         for (int e = text.length(); e >= s; e--) {
            if (TextMatcher.matches(text.substring(s, e), pattern, false)) {
               result.status = 1;
               result.start = s + 1;
               // e is the exclusive 0-based end, which is the same number as the 1-based inclusive
               // end.
               result.end = e;
               return;
            }
         }
      }
   }
}
