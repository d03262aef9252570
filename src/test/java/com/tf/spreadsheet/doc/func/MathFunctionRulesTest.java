/*
 * Checks the math and database functions at their sign, zero and domain branches and where they
 * pass errors through. Each formula is compiled and evaluated at row 20, column 20 of the single
 * sheet, and the result is turned into text. column fills a column from row 0, compiling any text
 * that starts with = into a cell formula and storing every other value as it is; num parses the
 * text as a number, so it throws on an error's text. Each test writes its own cells, and setUp
 * starts every test on a new workbook.
 */
package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.FilterInfo;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the math and database functions where they can break (error values, sign and
 * domain branches), through the formula compiler and the evaluator.
 */
public class MathFunctionRulesTest {
   private Workbook book;
   private Sheet sheet;

   @Before
   public void setUp() {
      book = new Workbook();
      book.setSheetCount(1);
      book.initSheets();
      sheet = book.getSheet(0);
   }

   /** The formula's result as text: a number in Java's notation, else the value's text. */
   private String eval(String formula) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(formula, 0, true);
      // The result of evaluateAt becomes text: numbers in Java's notation, errors as their codes.
      return String.valueOf(new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, ptg, 0, 20, 20));
   }

   /** Fills a column from the top: numbers, texts, and formulas (text starting with =). */
   private void column(int col, Object... values) throws Exception {
      for (int i = 0; i < values.length; i++) {
         // String.valueOf lets numbers and Booleans go through the same test as text; only text
         // can start with =.
         if (String.valueOf(values[i]).startsWith("=")) {
            sheet.setFormula(i, col, book.getFormulaManager().getParser().compileFormula((String) values[i], 0, true), null, (byte) 0, (short) 0);
         } else {
            sheet.setCell(i, col, values[i], (short) 0);
         }
      }
   }

   private double num(String formula) throws Exception {
      // An error result such as "#NUM!" makes parseDouble throw NumberFormatException, so an
      // unexpected error fails the test.
      return Double.parseDouble(eval(formula));
   }

   @Test
   public void oneNumberFunctionsGiveErrorsOutsideTheirDomain() throws Exception {
      // A huge argument to COS, the root of a negative, and e^710 past the double range give
      // #NUM!; text that isn't a number gives #VALUE!; an error argument comes back unchanged.
      assertEquals("#NUM!", eval("=COS(-134217728)"));
      assertEquals("#NUM!", eval("=SQRT(-1)"));
      assertEquals("#NUM!", eval("=EXP(710)"));
      assertEquals("#VALUE!", eval("=LN(\"x\")"));
      assertEquals("#DIV/0!", eval("=ABS(1/0)"));
      assertEquals(-0.881373587019543, num("=ASINH(-1)"), 1e-15);
   }

   @Test
   public void twoNumberFunctionsFollowTheirSignAndZeroRules() throws Exception {
      assertEquals("#DIV/0!", eval("=MOD(5,0)"));
      // The result takes the divisor's sign: -3 = -2*2 + 1.
      assertEquals(1, num("=MOD(-3,2)"), 0);
      assertEquals("#DIV/0!", eval("=ATAN2(0,0)"));
      // 0^0 gives #NUM! and 0^-1 #DIV/0!; a negative base with a fractional power gives #NUM!.
      assertEquals("#NUM!", eval("=POWER(0,0)"));
      assertEquals("#DIV/0!", eval("=POWER(0,-1)"));
      assertEquals("#NUM!", eval("=POWER(-8,1/3)"));
      // Choosing 3 from 2 fails; 5.9 and 2.1 are cut to 5 and 2, giving 10; a result too large
      // gives #NUM!.
      assertEquals("#NUM!", eval("=COMBIN(2,3)"));
      assertEquals(10, num("=COMBIN(5.9,2.1)"), 0);
      assertEquals("#NUM!", eval("=COMBIN(1E9,5E8)"));
      // A positive number with a negative step gives #NUM! and a zero step #DIV/0!; -2.5 goes down
      // to -4.
      assertEquals("#NUM!", eval("=FLOOR(5,-1)"));
      assertEquals("#DIV/0!", eval("=FLOOR(5,0)"));
      assertEquals(-4, num("=FLOOR(-2.5,2)"), 0);
      // 0.3/0.1 is 2.9999999999999996 in binary, which would give 0.2 if cut directly; the result
      // must be 0.3.
      assertEquals(0.3, num("=FLOOR(0.3,0.1)"), 1e-15);
      // A zero step gives 0 here, not an error; -2.5 goes up to -2.
      assertEquals(0, num("=CEILING(5,0)"), 0);
      assertEquals(-2, num("=CEILING(-2.5,2)"), 0);
      assertEquals("#NUM!", eval("=CEILING(5,-1)"));
      // Halves round away from zero; the 1.9 digits are cut to 1; TRUNC cuts toward zero.
      assertEquals(-3, num("=ROUND(-2.5,0)"), 0);
      assertEquals(2.6, num("=ROUND(2.567,1.9)"), 0);
      assertEquals(-2, num("=TRUNC(-2.7)"), 0);
   }

   @Test
   public void sumIfAndSumXmY2TakeTheirRangesAsTheyMatch() throws Exception {
      // A1:A4 is Apple, Pear, apple, 5; B1:B4 is 1, 2, 4, 8; C2 holds the error of 1/0.
      column(0, "Apple", "Pear", "apple", 5.0);
      column(1, 1.0, 2.0, 4.0, 8.0);
      column(2, 1.0, "=1/0", 1.0, 1.0);
      // no sum range: the range itself; a sum range is taken from its top-left in the range's size
      assertEquals(5, num("=SUMIF(A1:A4,\">4\")"), 0);
      // B3 stretches to B3:B6, the size of A1:A4; Pear is the range's second cell, so B4 = 8 is
      // added.
      assertEquals(8, num("=SUMIF(A1:A4,\"Pear\",B3)"), 0);
      // an error counts only in a cell that is added
      assertEquals("#DIV/0!", eval("=SUMIF(A1:A4,\"Pear\",C1:C4)"));
      // Apple matches A1 and A3 regardless of case, adding C1 + C3 = 2 and skipping C2's error.
      assertEquals(2, num("=SUMIF(A1:A4,\"Apple\",C1:C4)"), 0);
      // A plain number is no range, so #VALUE!; ranges of different sizes give #N/A.
      assertEquals("#VALUE!", eval("=SUMIF(5,5)"));
      assertEquals("#N/A", eval("=SUMXMY2(B1:B4,B1:B3)"));
      // The pair with the text in A3 is skipped, leaving (5 - 8)^2 = 9; if every pair has text,
      // nothing is left and #DIV/0! follows.
      assertEquals(9, num("=SUMXMY2(A3:A4,B3:B4)"), 0);
      assertEquals("#DIV/0!", eval("=SUMXMY2(A1:A2,B1:B2)"));
   }

   @Test
   public void subtotalLeavesOutFilteredRowsAndSubtotals() throws Exception {
      // A6 holds a SUBTOTAL over A1:A5, which the later SUBTOTALs must skip.
      column(0, 1.0, 2.0, "x", 4.0, 8.0, "=SUBTOTAL(9,A1:A5)");
      // row 2 hidden by hand; A3:A6 filtered, its row 4 hidden by the filter
      sheet.setRowHeight(1, (short) 0, true);
      sheet.setRowHeight(3, (short) 0, true);
      // The filter covers rows 3 to 6 (indices 2 to 5) and is marked filtered, so hidden row 4
      // counts as filtered out.
      sheet.filterInfo = new FilterInfo();
      sheet.filterInfo.range = new CellRange(2, 0, 5, 0);
      sheet.filterInfo.filtered = true;
      // 9 skips the filtered A4 and the subtotal in A6 but keeps hand-hidden A2: 1 + 2 + 8 = 11;
      // 109 also drops A2: 1 + 8 = 9.
      assertEquals(11, num("=SUBTOTAL(9,A1:A6)"), 0);
      assertEquals(9, num("=SUBTOTAL(109,A1:A6)"), 0);
      // COUNTA finds A1, A2, the text in A3 and A5, so 4; 12 is no function number.
      assertEquals(4, num("=SUBTOTAL(3,A1:A6)"), 0);
      assertEquals("#VALUE!", eval("=SUBTOTAL(12,A1:A6)"));
   }

   @Test
   public void databaseFunctionsCountAndAggregateTheSelectedRecords() throws Exception {
      // A1:C5 is a table with headers Name, Qty and Note; the Apple records are Qty 3 with note
      // "x" and Qty 5 with a blank note.
      column(0, "Name", "Apple", "Pear", "Apple", "Plum");
      column(1, "Qty", 3.0, "n/a", 5.0, 7.0);
      column(2, "Note", "x", "y");
      // The criteria blocks E1:E2, F1:F2 and G1:G2 select Apple, a name in no record (Kiwi) and
      // the one Plum record.
      column(4, "Name", "Apple");
      column(5, "Name", "Kiwi");
      column(6, "Name", "Plum");
      // DCOUNT counts numbers, DCOUNTA anything; with the field left out, the records
      assertEquals(0, num("=DCOUNT(A1:C5,\"Note\",E1:E2)"), 0);
      assertEquals(1, num("=DCOUNTA(A1:C5,\"Note\",E1:E2)"), 0);
      assertEquals(2, num("=DCOUNT(A1:C5,,E1:E2)"), 0);
      // A field name not in the header row gives #VALUE!.
      assertEquals("#VALUE!", eval("=DCOUNTA(A1:C5,\"Size\",E1:E2)"));
      // With no record selected, DMIN and DPRODUCT give 0 rather than an error.
      assertEquals(0, num("=DMIN(A1:C5,2,F1:F2)"), 0);
      assertEquals(0, num("=DPRODUCT(A1:C5,2,F1:F2)"), 0);
      // One selected value gives the sample deviation no degrees of freedom, so #DIV/0!, while the
      // population deviation is 0; with no values both fail.
      assertEquals("#DIV/0!", eval("=DSTDEV(A1:C5,2,G1:G2)"));
      assertEquals(0, num("=DSTDEVP(A1:C5,2,G1:G2)"), 0);
      assertEquals("#DIV/0!", eval("=DSTDEVP(A1:C5,2,F1:F2)"));
   }
}
