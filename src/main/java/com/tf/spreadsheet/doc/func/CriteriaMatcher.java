/*
 * Narrows a boolean mask over a cell area by one SUMIFS criterion. applyCriteria splits any
 * comparison prefix off a text criterion, converts the rest with ValueCoercer, then walks the area
 * row by row and calls meets only for positions still true. Calling it once per criteria pair
 * therefore ANDs all the conditions into the same mask. The caller owns the mask, must fill it
 * with true beforehand and size it to the area's cell count, and can check with sameShape that its
 * ranges line up.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.util.TextMatcher;

/**
 * The criteria of SUMIFS: a value, or text that starts with =, &lt;&gt;, &lt;, &gt;, &lt;= or &gt;=
 * followed by the value; text compares with the wildcards ? and *, a number with numbers only.
 */
public final class CriteriaMatcher {
   private CriteriaMatcher() {
   }

   /** Whether two areas have the same number of rows and columns. */
   public static boolean sameShape(CellArea a, CellArea b) {
      return a.getRowCount() == b.getRowCount() && a.getColumnCount() == b.getColumnCount();
   }

   /**
    * Clears matched[i] for each position i of the area (row by row) whose cell doesn't meet the
    * criteria.
    */
   public static void applyCriteria(boolean caseSensitive, Workbook book, int sheet, CellArea area,
                                    Object criteria, boolean[] matched) throws FunctionException {
      Sheet s = ValueResolver.getSheet(book, sheet, area);
      if (s == null) {
         throw new FunctionException((byte) 3);
      }
      int op = 0;
      Object value = criteria;
      if (criteria instanceof String) {
         String t = (String) criteria;
         // Two-character operators are tried first so that "<=5" isn't read as "<" followed by
         // "=5". The array index plus one becomes op, so "<>" is 1 and "=" is 4; for example ">=5"
         // gives op 3 and a value read from "5".
         String[] ops = {"<>", "<=", ">=", "=", "<", ">"};
         for (int i = 0; i < ops.length; i++) {
            if (t.startsWith(ops[i])) {
               op = i + 1;
               t = t.substring(ops[i].length());
               break;
            }
         }
         // Text with no prefix keeps op 0. A criterion that isn't text skips this block and is
         // compared as it is, with op 0.
         value = ValueCoercer.toValue(t);
      }
      // idx counts positions row-major across the whole area, so matched needs at least rows times
      // columns entries.
      int idx = 0;
      for (int r = area.firstRow; r <= area.lastRow; r++) {
         for (int c = area.firstCol; c <= area.lastCol; c++, idx++) {
            // A position that is already false is left false and its cell isn't read again.
            if (matched[idx]) {
               matched[idx] = meets(book, s.getCell(r, c), op, value, caseSensitive);
            }
         }
      }
   }

   /** op: 0 or 4 equal, 1 not equal, 2 &lt;=, 3 &gt;=, 5 &lt;, 6 &gt;. */
   private static boolean meets(Workbook book, Cell cell, int op, Object value, boolean caseSensitive) {
      // An absent cell reads as null, which the text branch below treats as blank.
      Object v = cell == null ? null : cell.getValue(book);
      // An error cell meets only "<>".
      if (v instanceof ErrorRange) {
         return op == 1;
      }
      int cmp;
      // A numeric criterion compares with number cells only; a cell holding the text "5" fails
      // every operator except "<>".
      if (value instanceof Number) {
         if (!(v instanceof Number)) {
            return op == 1;
         }
         cmp = Double.compare(((Number) v).doubleValue(), ((Number) value).doubleValue());
      } else if (value instanceof Boolean) {
         if (!(v instanceof Boolean)) {
            return op == 1;
         }
         cmp = Boolean.compare((Boolean) v, (Boolean) value);
      } else {
         String pattern = String.valueOf(value);
         // A blank cell is compared as "", so an empty criterion such as "=" can match it.
         String text = v == null ? "" : cell.getText(book);
         if (op == 0 || op == 4 || op == 1) {
            // An empty pattern means blank: a null value or a cell whose text is empty. Otherwise
            // equality needs a text cell and goes through TextMatcher, which applies the
            // wildcards.
            boolean eq = pattern.length() == 0 ? v == null || text.length() == 0
                         : v instanceof String && TextMatcher.matches(text, pattern, caseSensitive);
            return op == 1 ? !eq : eq;
         }
         // Ordering operators on a text criterion fail for every cell that isn't text, "<>"
         // excepted above.
         if (!(v instanceof String)) {
            return false;
         }
         // Plain lexicographic order with no wildcards: "<b" matches "apple" because
         // "apple".compareTo("b") is negative.
         cmp = caseSensitive ? text.compareTo(pattern) : text.compareToIgnoreCase(pattern);
      }
      switch (op) {
      case 1: return cmp != 0;
      case 2: return cmp <= 0;
      case 3: return cmp >= 0;
      case 5: return cmp < 0;
      case 6: return cmp > 0;
      // Reached for op 0 and op 4, both of which mean equal.
      default: return cmp == 0;
      }
   }
}
