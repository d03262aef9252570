/*
 * Checks the statistical, math and matrix functions by two routes: call fetches a function from
 * FunctionTable by name and invokes it directly with Java values or CellAreas, while formula
 * compiles formula text with the workbook's parser and runs the tokens through a FormulaEvaluator,
 * so array constants and A1 references go through parsing. setUp gives each test a fresh one-sheet
 * workbook. column and setCell write into sheet 0, which both routes then read. d unwraps numeric
 * results as Double, and error results are compared with equals against ErrorValue objects.
 */
package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.formula.ErrorCodes;
import com.tf.spreadsheet.doc.formula.ErrorValue;

import org.junit.Before;
import org.junit.Test;

/**
 * The statistical functions, reached through the function table as the evaluator
 * calls them, against the values Excel documents for them.
 */
public class StatisticalFunctionsTest {
   /**
    * setUp rebuilds this before every test, so cells written by one test never reach another.
    */
   private Workbook book;
   private Sheet sheet;

   @Before
   public void setUp() {
      book = new Workbook();
      // One sheet is enough, because column, setCell and every A1 reference in these tests address
      // sheet 0.
      book.setSheetCount(1);
      book.initSheets();
      sheet = book.getSheet(0);
   }

   private Object call(String name, Object... args) {
      // The name is turned into a table index and back into the function object, and args are
      // passed on as given, without parsing or conversion.
      AbstractFunction f = FunctionTable.getFunction(FunctionTable.getIndex(name));
      return f.call(book, args, 0, 20, 20);
   }

   private static double d(Object o) {
      // Casts straight to Double, so an ErrorValue or any other result type fails the test with a
      // ClassCastException rather than an assertion message.
      return ((Double) o).doubleValue();
   }

   private CellArea column(int col, double... values) {
      // Writes values down rows 0 to n-1 of column col, so column(1, 3, 2) puts 3 in B1 and 2 in
      // B2, and returns the matching one-column CellArea.
      for (int i = 0; i < values.length; i++) {
         sheet.setValue(i, col, values[i], (short) 0);
      }
      return new CellArea(0, col, values.length - 1, col);
   }

   @Test
   public void distributionsMatchExcelsValues() {
      assertEquals(0.0500006, d(call("CHIDIST", 18.307, 10.0)), 1e-6);
      assertEquals(0.054645, d(call("TDIST", 1.96, 60.0, 2.0)), 1e-6);
      assertEquals(0.01, d(call("FDIST", 15.2068649, 6.0, 4.0)), 1e-8);
      // With FALSE, BINOMDIST gives the probability of exactly 6 successes: C(10,6)/2^10 =
      // 210/1024 = 0.205078125, which is exact in binary, hence the tight tolerance.
      assertEquals(0.205078125, d(call("BINOMDIST", 6.0, 10.0, 0.5, Boolean.FALSE)), 1e-12);
      assertEquals(0.0390836, d(call("LOGNORMDIST", 4.0, 3.5, 1.2)), 1e-7);
      // LOGINV is given the LOGNORMDIST result above rounded to six places, so it comes back only
      // near 4, within 1e-5.
      assertEquals(4.0000252, d(call("LOGINV", 0.039084, 3.5, 1.2)), 1e-5);
      assertEquals(0.032639, d(call("GAMMADIST", 10.00001131, 9.0, 2.0, Boolean.FALSE)), 1e-6);
      assertEquals(0.068094, d(call("GAMMADIST", 10.00001131, 9.0, 2.0, Boolean.TRUE)), 1e-6);
   }

   private Object formula(String text) throws Exception {
      // The parser turns the formula text into a token byte array, and the evaluator then runs
      // those tokens against the workbook.
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(text, 0, true);
      return new com.tf.spreadsheet.doc.formula.FormulaEvaluator(book).evaluate(100, ptg, 0);
   }

   @Test
   public void arrayArgumentsComputeExcelsExamples() throws Exception {
      assertEquals(6.0, d(formula("=GCD(12,18)")), 0);
      assertEquals(12.0, d(formula("=LCM(4,6)")), 0);
      // Worked: 9! / (2! 3! 4!) = 362880 / 288 = 1260.
      assertEquals(1260.0, d(formula("=MULTINOMIAL(2,3,4)")), 1e-6);
      // Worked: (4-36) + (9-25) + (81-121) + (1-49) = -32 - 16 - 40 - 48 = -136.
      assertEquals(-136.0, d(formula("=SUMX2MY2({2,3,9,1},{6,5,11,7})")), 0);
      assertEquals(3.0, d(formula("=SMALL({3,5,1},2)")), 0);
      assertEquals(5.0, d(formula("=LARGE({3,5,1},1)")), 0);
      // With eight values the first quartile sits at zero-based position (8-1)*0.25 = 1.75, three
      // quarters of the way from 2 to 4, which gives 3.5.
      assertEquals(3.5, d(formula("=QUARTILE({1,2,4,7,8,9,10,12},1)")), 1e-12);
      assertEquals(0.1, d(formula("=PROB({0,1,2,3},{0.2,0.3,0.1,0.4},2)")), 1e-12);
      // Worked: 1*4 - 2*3 = -2.
      assertEquals(-2.0, d(formula("=MDETERM({1,2;3,4})")), 1e-12);
      // a matrix result shows its top-left value in the formula's cell
      assertEquals(7.0, d(formula("=MMULT({1,2;3,4},{1;3})")), 1e-12);
      // The inverse is {-2,1;1.5,-0.5}, so the cell shows -2.
      assertEquals(-2.0, d(formula("=MINVERSE({1,2;3,4})")), 1e-12);
      // Worked: 3*2 + 4*7 + 8*6 + 6*7 + 1*5 + 9*3 = 6+28+48+42+5+27 = 156.
      assertEquals(156.0, d(formula("=SUMPRODUCT({3,4;8,6;1,9},{2,7;6,7;5,3})")), 0);
      // A 2-by-3 array has no determinant, so the result must be the #VALUE! error object.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_VALUE), formula("=MDETERM({1,2,3;4,5,6})"));
   }

   @Test
   public void countifMatchesNumbersTextWildcardsAndBooleans() throws Exception {
      column(0, 2, 4, 4);
      sheet.setCell(3, 0, "apple", (short) 0);
      sheet.setCell(4, 0, "Avocado", (short) 0);
      sheet.setCell(0, 1, Boolean.FALSE, (short) 0);
      sheet.setCell(1, 1, Boolean.TRUE, (short) 0);
      // A1:A3 hold 2, 4, 4 and A4:A5 hold text. ">3" counts the two 4s, and "a*" below matches
      // both apple and Avocado, so the wildcard match must ignore case.
      assertEquals(2.0, d(formula("=COUNTIF(A1:A5,\">3\")")), 0);
      assertEquals(2.0, d(formula("=COUNTIF(A1:A5,4)")), 0);
      assertEquals(2.0, d(formula("=COUNTIF(A1:A5,\"a*\")")), 0);
      assertEquals(1.0, d(formula("=COUNTIF(A1:A5,\"apple\")")), 0);
      // The text criterion "FALSE" matches the boolean FALSE in B1 but not the TRUE in B2.
      assertEquals(1.0, d(formula("=COUNTIF(B1:B2,\"FALSE\")")), 0);
      // A1:B6 holds 7 values, so 5 of its 12 cells are blank
      assertEquals(5.0, d(formula("=COUNTBLANK(A1:B6)")), 0);
   }

   @Test
   public void countifOrdersBooleansFalseBeforeTrue() throws Exception {
      // B1:B3 hold FALSE, TRUE, FALSE, so one value lies above FALSE and two lie at or below it.
      sheet.setCell(0, 1, Boolean.FALSE, (short) 0);
      sheet.setCell(1, 1, Boolean.TRUE, (short) 0);
      sheet.setCell(2, 1, Boolean.FALSE, (short) 0);
      assertEquals(1.0, d(formula("=COUNTIF(B1:B3,\">FALSE\")")), 0);
      assertEquals(1.0, d(formula("=COUNTIF(B1:B3,\">=TRUE\")")), 0);
      assertEquals(2.0, d(formula("=COUNTIF(B1:B3,\"<=FALSE\")")), 0);
      assertEquals(2.0, d(formula("=COUNTIF(B1:B3,\"<>TRUE\")")), 0);
   }

   @Test
   public void rangeStatisticsSkipTextAndReportEmptyData() {
      CellArea data = column(0, 1345, 1301, 1368, 1322, 1310, 1370, 1318, 1350, 1303, 1299);
      assertEquals(26.05455814, d(call("STDEVP", data)), 1e-8);
      CellArea x = column(1, 3, 2, 4, 5, 6);
      CellArea y = column(2, 9, 7, 12, 15, 17);
      sheet.setCell(5, 1, "text", (short) 0);
      assertEquals(0.997054486, d(call("CORREL", x, y)), 1e-9);
      // SLOPE of y on x: x has mean 4 and y has mean 12, the products of their deviations sum to
      // 26 and the squared x deviations sum to 10, so the slope is 26/10 = 2.6.
      assertEquals(2.6, d(call("SLOPE", y, x)), 1e-12);
      // Rows 31 and 32 of column A were never written, so STDEVP has no numbers to work on and
      // returns #DIV/0!.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_DIV0), call("STDEVP", new CellArea(30, 0, 31, 0)));
   }

   @Test
   public void lcmOfARangeHoldingTextIsAValueError() throws Exception {
      column(0, 4, 6);
      sheet.setCell(2, 0, "x", (short) 0);
      // A1:A2 hold 4 and 6 but A3 holds text, and LCM rejects the whole range with #VALUE! rather
      // than skipping the text.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_VALUE), formula("=LCM(A1:A3)"));
   }

   @Test
   public void largeAndSmallReadManyEqualValues() throws Exception {
      // Twenty thousand copies of one value, so the fifth largest and the fifth smallest must both
      // still be that value.
      for (int i = 0; i < 20000; i++) {
         sheet.setValue(i, 0, 4, (short) 0);
      }
      assertEquals(4.0, d(formula("=LARGE(A1:A20000,5)")), 0);
      assertEquals(4.0, d(formula("=SMALL(A1:A20000,5)")), 0);
   }

   @Test
   public void stdevpOfEqualDecimalsIsZero() {
      // Seven copies of 0.3, a decimal that binary doubles cannot hold exactly. The zero tolerance
      // demands a result of exactly 0, with no rounding residue.
      assertEquals(0.0, d(call("STDEVP", column(0, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3))), 0);
   }

   @Test
   public void countblankCountsABlockBelowTheData() throws Exception {
      // Column A holds values only in rows 1 to 3, and column B stays empty.
      column(0, 1, 2, 3);
      // A5:B7 lies wholly below the last used row, so all 6 cells are blank
      assertEquals(6.0, d(formula("=COUNTBLANK(A5:B7)")), 0);
   }
}
