package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the date and time functions and the financial functions where they branch or
 * fail, through the formula compiler and evaluator.
 */
public class DateFinancialFunctionRulesTest {
   private Workbook book;
   private Locale locale;

   @Before
   public void setUp() {
      locale = Locale.getDefault();
      Locale.setDefault(Locale.US);
      book = new Workbook();
      book.setSheetCount(1);
      book.initSheets();
   }

   @After
   public void tearDown() {
      Locale.setDefault(locale);
   }

   private Object formula(String text) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(text, 0, true);
      return new FormulaEvaluator(book).evaluate(FormulaEvaluator.CELL_FORMULA, ptg, 0);
   }

   /** Asserts each formula's result: a number (to 1e-6) or an error's text. */
   private void check(Object... pairs) throws Exception {
      for (int i = 0; i < pairs.length; i += 2) {
         Object v = formula((String) pairs[i]);
         if (pairs[i + 1] instanceof String) {
            assertEquals((String) pairs[i], pairs[i + 1], String.valueOf(v));
         } else {
            assertTrue(pairs[i] + " gave " + v, v instanceof Number);
            assertEquals((String) pairs[i], ((Number) pairs[i + 1]).doubleValue(), ((Number) v).doubleValue(), 1e-6);
         }
      }
   }

   @Test
   public void serialsOfThe1900And1904DateSystems() throws Exception {
      check("=DAY(60)", 29, "=MONTH(60)", 2, "=DAY(61)", 1, "=DAY(0)", 0, "=YEAR(0)", 1900,
            "=YEAR(-1)", "#NUM!", "=YEAR(2958466)", "#NUM!", "=WEEKDAY(1)", 1, "=YEAR(\"2024-03-01\")", 2024,
            "=DATEVALUE(\"2/29/1900\")", 60);
      book.getCalcOptions().date1904 = true;
      check("=YEAR(0)", 1904, "=DAY(0)", 1, "=WEEKDAY(0)", 6, "=DATEVALUE(\"3/1/2024\")", 45352 - 1462,
            "=DATEVALUE(\"12/31/1903\")", "#VALUE!");
   }

   @Test
   public void weekdayTypesAndTimeParts() throws Exception {
      // 45352 is Friday 1 March 2024
      check("=WEEKDAY(45352,2)", 5, "=WEEKDAY(45352,3)", 4, "=WEEKDAY(45352,11)", 5, "=WEEKDAY(45352,17)", 6,
            "=WEEKDAY(45352,4)", "#NUM!");
      check("=HOUR(0.9999999)", 0, "=SECOND(0.9999999)", 0, "=MINUTE(TIME(25,61,0))", 1, "=HOUR(TIME(25,61,0))", 2,
            "=HOUR(-0.5)", "#NUM!", "=TIME(0,-1,0)", "#NUM!", "=HOUR(\"6:45 PM\")", 18);
   }

   @Test
   public void dateAndTimeText() throws Exception {
      check("=DATEVALUE(\"2024-03-01\")", 45352, "=DATEVALUE(\"1-Mar-2024\")", 45352,
            "=DATEVALUE(\"March 1, 2024 10:30\")", 45352, "=DATEVALUE(\"3/1/24\")", 45352,
            "=DATEVALUE(\"2/30/2024\")", "#VALUE!", "=DATEVALUE(45352)", "#VALUE!", "=DATEVALUE(\"10:30\")", "#VALUE!");
      check("=TIMEVALUE(\"6:45 PM\")", 18.75 / 24, "=TIMEVALUE(\"2024-03-01 06:00:30\")", (6 * 3600 + 30) / 86400.0,
            "=TIMEVALUE(\"2024-03-01\")", 0, "=TIMEVALUE(\"13:00 PM\")", "#VALUE!", "=TIMEVALUE(\"noon\")", "#VALUE!");
      book.getCalcOptions().locale = Locale.UK;
      check("=DATEVALUE(\"1/3/2024\")", 45352);
   }

   @Test
   public void days360AndDatedif() throws Exception {
      check("=DAYS360(DATE(2024,1,15),DATE(2024,3,31))", 76, "=DAYS360(DATE(2024,1,15),DATE(2024,3,31),TRUE)", 75,
            "=DAYS360(DATE(2023,2,28),DATE(2023,3,31))", 30, "=DAYS360(DATE(2023,2,28),DATE(2023,3,31),TRUE)", 32);
      check("=DATEDIF(DATE(2020,2,29),DATE(2024,2,28),\"Y\")", 3, "=DATEDIF(DATE(2024,1,20),DATE(2024,3,5),\"m\")", 1,
            "=DATEDIF(DATE(2024,1,20),DATE(2024,3,5),\"MD\")", 14, "=DATEDIF(DATE(2022,11,20),DATE(2024,3,5),\"YM\")", 3,
            "=DATEDIF(DATE(2023,6,15),DATE(2024,3,1),\"YD\")", 260, "=DATEDIF(45352,45092,\"D\")", "#NUM!",
            "=DATEDIF(45092,45352,\"W\")", "#NUM!");
   }

   @Test
   public void nowAndTodayAreTheClock() throws Exception {
      double now = ((Number) formula("=NOW()-TODAY()")).doubleValue();
      assertTrue(now >= 0 && now < 1);
      assertTrue(FunctionTable.getInfo(FunctionTable.getIndex("TODAY")).function.isVolatile());
   }
}
