/*
 * Checks inverse distributions, the A-forms of the deviations, regression, DOLLAR, COUNTA and
 * SUMIFS against known worked values. Values reach the functions two ways: call looks a function
 * up in the function table by name and passes plain Java arguments (numbers, Booleans, CellArea
 * blocks, Object arrays), while formula compiles text and evaluates it. column writes a block of
 * numbers down one column of the single sheet and returns its area, which later calls take as
 * their ranges. setUp forces the US locale and tearDown restores the saved one.
 */
package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Inverse distributions, the A-forms of the deviations, the regression functions, DOLLAR and
 * SUMIFS, through the function table and the formula compiler as the evaluator reaches them,
 * against the values Excel documents for them.
 */
public class FunctionFamiliesTest {
   private Workbook book;
   private Sheet sheet;
   /**
    * The default locale saved in setUp and put back in tearDown.
    */
   private Locale locale;

   @Before
   public void setUp() {
      locale = Locale.getDefault();
      Locale.setDefault(Locale.US);
      book = new Workbook();
      book.setSheetCount(1);
      book.initSheets();
      sheet = book.getSheet(0);
   }

   @After
   public void tearDown() {
      Locale.setDefault(locale);
   }

   /**
    * Finds the function's index by name, then its object, and calls it with the workbook and the
    * arguments as given, skipping the parser.
    */
   private Object call(String name, Object... args) {
      AbstractFunction f = FunctionTable.getFunction(FunctionTable.getIndex(name));
      return f.call(book, args, 0, 20, 20);
   }

   private Object formula(String text) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(text, 0, true);
      return new com.tf.spreadsheet.doc.formula.FormulaEvaluator(book).evaluate(100, ptg, 0);
   }

   /**
    * Takes any Number, so Double and Integer results both pass; an error value ends in a
    * ClassCastException.
    */
   private static double d(Object o) {
      return ((Number) o).doubleValue();
   }

   /**
    * Writes values[i] to row i from row 0 and returns the one-column area over exactly those rows;
    * it overwrites any cells already there.
    */
   private CellArea column(int col, double... values) {
      for (int i = 0; i < values.length; i++) {
         sheet.setValue(i, col, values[i], (short) 0);
      }
      return new CellArea(0, col, values.length - 1, col);
   }

   @Test
   public void inverseDistributionsAndPercentRank() throws Exception {
      // The probability is set a little above 0.05, with a tolerance of 1e-5.
      assertEquals(18.306973, d(formula("=CHIINV(0.050001,10)")), 1e-5);
      assertEquals(0.692951912, d(formula("=CONFIDENCE(0.05,2.5,50)")), 1e-8);
      // Sorted, the column is 1,1,1,2,3,4,8,11,12,13: three values lie below 2, so its rank is 3/9
      // = 0.333 cut to three places; 5 lies a quarter of the way from 4 (5/9) to 8 (6/9), giving
      // 0.5833, cut to 0.583.
      column(0, 13, 12, 11, 8, 4, 3, 2, 1, 1, 1);
      assertEquals(0.333, d(formula("=PERCENTRANK(A1:A10,2)")), 0);
      assertEquals(0.583, d(formula("=PERCENTRANK(A1:A10,5)")), 0);
   }

   @Test
   public void deviationsOfTheAFormsCountBooleans() {
      // The column holds only numbers, so STDEVA equals STDEV here and STDEVPA equals STDEVP.
      CellArea data = column(0, 1345, 1301, 1368, 1322, 1310, 1370, 1318, 1350, 1303, 1299);
      assertEquals(27.46391572, d(call("STDEVA", data)), 1e-8);
      assertEquals(26.05455814, d(call("STDEVPA", data)), 1e-8);
      // TRUE counts as 1: {1, 3} and {1, TRUE, 3}
      column(1, 3, 3);
      // Overwrites the 3 that column wrote in B2, so B1:B2 holds 3 and TRUE; with the extra 1 the
      // values are 3, 1, 1, mean 5/3, squared deviations summing to 24/9, and 24/9 / 2 = 4/3.
      sheet.setCell(1, 1, Boolean.TRUE, (short) 0);
      assertEquals(Math.sqrt(4.0 / 3), d(call("STDEVA", new CellArea(0, 1, 1, 1), 1.0)), 1e-12);
   }

   @Test
   public void regressionFitsLinesAndExponentials() {
      // y = 2x + 1 exactly, with the slope in line[0][0] and the intercept in line[0][1].
      Object[][] line = (Object[][]) call("LINEST", column(0, 1, 9, 5, 7), column(1, 0, 4, 2, 3));
      assertEquals(2.0, d(line[0][0]), 1e-12);
      assertEquals(1.0, d(line[0][1]), 1e-12);
      CellArea y = column(2, 33100, 47300, 69000, 102000, 150000, 220000);
      CellArea x = column(3, 11, 12, 13, 14, 15, 16);
      // The result holds the base m in [0][0] and the constant b in [0][1] of y = b*m^x.
      Object[][] curve = (Object[][]) call("LOGEST", y, x);
      assertEquals(1.463275628, d(curve[0][0]), 1e-8);
      assertEquals(495.3047702, d(curve[0][1]), 1e-5);
      // New x values given as a two-row column give a two-row column of fitted values.
      Object[][] growth = (Object[][]) call("GROWTH", y, x, new Object[][] {{17.0}, {18.0}});
      assertEquals(320196.7184, d(growth[0][0]), 1e-3);
      assertEquals(468536.0542, d(growth[1][0]), 1e-3);
   }

   @Test
   public void regressionOnTwoXSeriesKeepsEveryCoefficient() {
      column(0, 1, 2, 3, 4, 5, 6);
      column(1, 2, 1, 5, 3, 8, 2);
      // A1:B6 is two x columns, so the fit has two coefficients plus a constant.
      CellArea x = new CellArea(0, 0, 5, 1);
      // y = 2*x1 + 3*x2 fitted without the constant: {3, 2, 0}
      Object[][] line = (Object[][]) call("LINEST", column(2, 8, 7, 21, 17, 34, 18), x, Boolean.FALSE);
      assertEquals(3.0, d(line[0][0]), 1e-9);
      assertEquals(2.0, d(line[0][1]), 1e-9);
      assertEquals(0.0, d(line[0][2]), 0);
      // y = 1.5 * 2^x1 * 3^x2: {3, 2, 1.5}
      Object[][] curve = (Object[][]) call("LOGEST", column(3, 27, 18, 2916, 648, 314928, 864), x);
      assertEquals(3.0, d(curve[0][0]), 1e-9);
      assertEquals(2.0, d(curve[0][1]), 1e-9);
      assertEquals(1.5, d(curve[0][2]), 1e-9);
   }

   @Test
   public void dollarWritesGroupedRoundedAmounts() throws Exception {
      // Amounts are grouped in thousands, negatives go in parentheses, a negative decimals count
      // rounds left of the point (-1234.567 to -1200), and the default is two places.
      assertEquals("$1,234.57", formula("=DOLLAR(1234.567,2)"));
      assertEquals("($1,200)", formula("=DOLLAR(-1234.567,-2)"));
      assertEquals("($0.1230)", formula("=DOLLAR(-0.123,4)"));
      assertEquals("$99.89", formula("=DOLLAR(99.888)"));
   }

   @Test
   public void countaCountsEveryCellThatHoldsSomething() throws Exception {
      // Excel's example: text, a date, a blank, two numbers, TRUE and #DIV/0!
      sheet.setCell(0, 0, "Sales", (short) 0);
      sheet.setValue(1, 0, 39790, (short) 0);
      sheet.setValue(3, 0, 19, (short) 0);
      sheet.setValue(4, 0, 22.24, (short) 0);
      sheet.setCell(5, 0, Boolean.TRUE, (short) 0);
      // A7 holds the compiled formula 1/0, so its error value counts; A3 is never written and
      // stays blank.
      sheet.setFormula(6, 0, book.getFormulaManager().getParser().compileFormula("=1/0", 0, true), null, (byte) 0, (short) 0);
      // Seven cells, one blank, gives 6; the typed "x" and 1 add two more.
      assertEquals(6.0, d(formula("=COUNTA(A1:A7)")), 0);
      assertEquals(8.0, d(formula("=COUNTA(A1:A7,\"x\",1)")), 0);
   }

   @Test
   public void sumifsAddsWhereEveryCriteriaMatches() throws Exception {
      column(0, 5, 4, 15, 3, 22, 12, 10, 33);
      String[] products = {"Apples", "Apples", "Artichokes", "Artichokes", "Bananas", "Bananas", "Carrots", "Carrots"};
      for (int i = 0; i < products.length; i++) {
         sheet.setCell(i, 1, products[i], (short) 0);
         // Even rows are Tom's and odd rows Sarah's.
         sheet.setCell(i, 2, i % 2 == 0 ? "Tom" : "Sarah", (short) 0);
      }
      // Starting with A and Tom matches rows 1 and 3 (Apples 5, Artichokes 15), so 20; not Bananas
      // with Tom adds Carrots 10 for 30.
      assertEquals(20.0, d(formula("=SUMIFS(A1:A8,B1:B8,\"=A*\",C1:C8,\"Tom\")")), 0);
      assertEquals(30.0, d(formula("=SUMIFS(A1:A8,B1:B8,\"<>Bananas\",C1:C8,\"Tom\")")), 0);
   }
}
