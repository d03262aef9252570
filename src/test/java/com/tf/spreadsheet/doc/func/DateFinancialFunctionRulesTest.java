/*
 * Checks where the date, time and financial functions branch or fail. Each formula text is
 * compiled with the workbook's parser and the token bytes are run by a new evaluator on a
 * one-sheet workbook. setUp saves the default locale, forces US, and builds a new workbook for
 * every test; tearDown puts the saved locale back. check takes alternating formula and
 * expected-value pairs. Changes a test makes to the workbook's calculation options, such as 1904
 * dates or a UK locale, hold only for the later formulas in that same test.
 */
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
   /**
    * The default locale found before the test, put back in tearDown because Locale.setDefault
    * changes the whole JVM.
    */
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

   /**
    * Compiles the text to token bytes and evaluates them as a cell formula; a numeric result comes
    * back as a Number, anything else as an object whose text check compares.
    */
   private Object formula(String text) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(text, 0, true);
      return new FormulaEvaluator(book).evaluate(FormulaEvaluator.CELL_FORMULA, ptg, 0);
   }

   /** Asserts each formula's result: a number (to 8 places) or an error's text. */
   private void check(Object... pairs) throws Exception {
      // Steps by two: pairs[i] is the formula and pairs[i + 1] its expected value, so an odd count
      // ends in an index error.
      for (int i = 0; i < pairs.length; i += 2) {
         Object v = formula((String) pairs[i]);
         // A String expected is compared with the result's text, so "#NUM!" matches an error
         // value; a number there fails and shows the number.
         if (pairs[i + 1] instanceof String) {
            assertEquals((String) pairs[i], pairs[i + 1], String.valueOf(v));
         } else {
            // Asserting a Number first turns an unexpected error into a readable failure instead
            // of a ClassCastException.
            assertTrue(pairs[i] + " gave " + v, v instanceof Number);
            double expected = ((Number) pairs[i + 1]).doubleValue();
            // Relative tolerance with a floor: for -59777.14585119 it is 1e-8 * 59777.15 + 1e-8,
            // about 6e-4; for 0 it is 2e-8.
            assertEquals((String) pairs[i], expected, ((Number) v).doubleValue(), 1e-8 * Math.max(1, Math.abs(expected)) + 1e-8);
         }
      }
   }

   @Test
   public void serialsOfThe1900And1904DateSystems() throws Exception {
      // Serial 60 is 29 February 1900 and 61 is 1 March; 0 reads as day 0 of 1900; a negative
      // serial, a serial past the top of the range and 1E+300 give #NUM!.
      check("=DAY(60)", 29, "=MONTH(60)", 2, "=DAY(61)", 1, "=DAY(0)", 0, "=YEAR(0)", 1900,
            "=YEAR(-1)", "#NUM!", "=YEAR(2958466)", "#NUM!", "=DAY(1E+300)", "#NUM!", "=WEEKDAY(1)", 1, "=YEAR(\"2024-03-01\")", 2024,
            "=DATEVALUE(\"2/29/1900\")", 60);
      // From here the workbook counts from 1904: serial 0 is 1 January 1904, so DAY is 1, 3/1/2024
      // is 1462 below its 1900 serial, and a date before 1904 has no serial.
      book.getCalcOptions().date1904 = true;
      check("=YEAR(0)", 1904, "=DAY(0)", 1, "=WEEKDAY(0)", 6, "=DATEVALUE(\"3/1/2024\")", 45352 - 1462,
            "=DATEVALUE(\"12/31/1903\")", "#VALUE!");
   }

   @Test
   public void weekdayTypesAndTimeParts() throws Exception {
      // 45352 is Friday 1 March 2024
      check("=WEEKDAY(45352,2)", 5, "=WEEKDAY(45352,3)", 4, "=WEEKDAY(45352,11)", 5, "=WEEKDAY(45352,17)", 6,
            "=WEEKDAY(45352,4)", "#NUM!");
      // 0.9999999 days is 86399.991 seconds, which rounds to 86400 and wraps to midnight, so HOUR
      // and SECOND are 0; TIME(25,61,0) is 26:01 and wraps to 2:01; a negative total time gives
      // #NUM!.
      check("=HOUR(0.9999999)", 0, "=SECOND(0.9999999)", 0, "=MINUTE(TIME(25,61,0))", 1, "=HOUR(TIME(25,61,0))", 2,
            "=HOUR(-0.5)", "#NUM!", "=TIME(0,-1,0)", "#NUM!", "=HOUR(\"6:45 PM\")", 18);
   }

   @Test
   public void dateAndTimeText() throws Exception {
      // Accepted forms are ISO text, day-month name-year, a month name with a time (the time is
      // dropped) and a two-digit year; 30 February, a number rather than text and a time on its
      // own all give #VALUE!.
      check("=DATEVALUE(\"2024-03-01\")", 45352, "=DATEVALUE(\"1-Mar-2024\")", 45352,
            "=DATEVALUE(\"March 1, 2024 10:30\")", 45352, "=DATEVALUE(\"3/1/24\")", 45352,
            "=DATEVALUE(\"2/30/2024\")", "#VALUE!", "=DATEVALUE(45352)", "#VALUE!", "=DATEVALUE(\"10:30\")", "#VALUE!");
      // 6:45 PM is 18.75 hours; date-and-time text keeps only 6*3600 + 30 = 21630 seconds;
      // date-only text is 0; 13 with PM and a word give #VALUE!.
      check("=TIMEVALUE(\"6:45 PM\")", 18.75 / 24, "=TIMEVALUE(\"2024-03-01 06:00:30\")", (6 * 3600 + 30) / 86400.0,
            "=TIMEVALUE(\"2024-03-01\")", 0, "=TIMEVALUE(\"13:00 PM\")", "#VALUE!", "=TIMEVALUE(\"noon\")", "#VALUE!");
      // With the calculation locale set to UK, 1/3/2024 reads day first, which is 1 March.
      book.getCalcOptions().locale = Locale.UK;
      check("=DATEVALUE(\"1/3/2024\")", 45352);
   }

   @Test
   public void days360AndDatedif() throws Exception {
      // US method, 15 Jan to 31 Mar: the end stays 31 since the start is before 30, so 2*30 + 31 -
      // 15 = 76; European turns 31 into 30, giving 75. From 28 Feb 2023, US takes the month's last
      // day as 30, giving 30; European keeps 28, giving 32.
      check("=DAYS360(DATE(2024,1,15),DATE(2024,3,31))", 76, "=DAYS360(DATE(2024,1,15),DATE(2024,3,31),TRUE)", 75,
            "=DAYS360(DATE(2023,2,28),DATE(2023,3,31))", 30, "=DAYS360(DATE(2023,2,28),DATE(2023,3,31),TRUE)", 32);
      // 29 Feb 2020 to 28 Feb 2024 falls one day short of 4 years; MD counts 20 Feb to 5 Mar 2024
      // as 9 + 5 = 14; YM counts 20 Nov to 5 Mar as 3 whole months; YD counts 15 Jun 2023 to 1 Mar
      // 2024 as 260 days; a start after the end or an unknown unit gives #NUM!.
      check("=DATEDIF(DATE(2020,2,29),DATE(2024,2,28),\"Y\")", 3, "=DATEDIF(DATE(2024,1,20),DATE(2024,3,5),\"m\")", 1,
            "=DATEDIF(DATE(2024,1,20),DATE(2024,3,5),\"MD\")", 14, "=DATEDIF(DATE(2022,11,20),DATE(2024,3,5),\"YM\")", 3,
            "=DATEDIF(DATE(2023,6,15),DATE(2024,3,1),\"YD\")", 260, "=DATEDIF(45352,45092,\"D\")", "#NUM!",
            "=DATEDIF(45092,45352,\"W\")", "#NUM!");
   }

   @Test
   public void nowAndTodayAreTheClock() throws Exception {
      // Both functions read the clock in one formula, so the difference is the time of day, a
      // fraction in [0, 1).
      double now = ((Number) formula("=NOW()-TODAY()")).doubleValue();
      assertTrue(now >= 0 && now < 1);
   }

   @Test
   public void annuities() throws Exception {
      // With type 1 the payments fall at the start of each period, so each is smaller; at rate 0
      // PMT is -pv/nper = -100 and FV is -(pv + pmt*nper) = 1000; zero periods give #NUM!.
      check("=PMT(0.08/12,10,10000)", -1037.032089, "=PMT(0.08/12,10,10000,0,1)", -1030.164327, "=PMT(0,10,1000)", -100,
            "=PMT(0.1,0,1000)", "#NUM!", "=PV(0.08/12,12*20,500)", -59777.14585119, "=FV(0.06/12,10,-200,-500,1)", 2581.403374,
            "=FV(0,10,-100)", 1000);
      // At rate 0 NPER is -(pv + fv)/pmt = 10; a payment of 10 against 100 interest a period never
      // pays off, and payment and present value of one sign have no rate, so both give #NUM!.
      check("=NPER(0.12/12,-100,-1000,10000,1)", 59.67386567, "=NPER(0,-100,1000)", 10, "=NPER(0.1,-10,1000)", "#NUM!",
            "=RATE(48,-200,8000)", 0.007701472, "=RATE(10,100,1000)", "#NUM!");
      // With type 1 the first period has no interest yet; period 4 of 3 gives #NUM!; ISPMT is
      // -8000000 * 0.1/12 * (1 - 1/36) = -64814.81; zero periods give #DIV/0!.
      check("=IPMT(0.1/12,1,36,8000)", -66.66666667, "=IPMT(0.1,1,3,1000,0,1)", 0,
            "=IPMT(0.1,2,3,1000,0,1)", -63.4441088, "=IPMT(0.1,4,3,8000)", "#NUM!", "=PPMT(0.08,10,10,200000)", -27598.05346,
            "=ISPMT(0.1/12,1,36,8000000)", -64814.81481, "=ISPMT(0.1,1,0,100)", "#DIV/0!");
   }

   @Test
   public void cashFlows() throws Exception {
      // A1:A3 holds -10000, text and 3000; NPV leaves out the text, so its flows are -10000, 3000,
      // 4200 and 6800 over periods 1 to 4.
      book.getSheet(0).setValue(0, 0, -10000, (short) 0);
      book.getSheet(0).setCell(1, 0, "text", (short) 0);
      book.getSheet(0).setValue(2, 0, 3000, (short) 0);
      // A rate of -1 divides by zero; cash flows without a sign change give IRR no root, and MIRR
      // no negative flow.
      check("=NPV(0.1,A1:A3,4200,6800)", 1188.443412, "=NPV(-1,1)", "#DIV/0!",
            "=IRR({-70000,12000,15000,18000,21000})", -0.021244848, "=IRR({-70000,12000,15000},-0.1)", -0.443506941,
            "=IRR({1,2})", "#NUM!", "=MIRR({-120000,39000,30000,21000,37000,46000},0.1,0.12)", 0.12609413037,
            "=MIRR({1,2},0.1,0.1)", "#DIV/0!");
   }

   @Test
   public void depreciation() throws Exception {
      // A life of 0 divides by zero; a period past the life gives #NUM!.
      check("=SLN(30000,7500,10)", 2250, "=SLN(1,0,0)", "#DIV/0!", "=SYD(30000,7500,10,10)", 409.0909091,
            "=SYD(30000,7500,10,11)", "#NUM!", "=DDB(2400,300,10,10)", 22.1225472, "=DDB(2400,300,10,11)", "#NUM!");
      // A factor of 1.5 over 10 years takes 360 a year, so 0.875 of the first year is 315; over
      // the whole life with the switch to straight line the total is 2400 - 300 = 2100, and
      // without the switch it is less.
      check("=VDB(2400,300,10,0,0.875,1.5)", 315, "=VDB(2400,300,120,6,18)", 396.3060533,
            "=VDB(2400,300,10,0,10,1)", 2100, "=VDB(2400,300,10,0,10,1,TRUE)", 1563.17174376, "=VDB(2400,300,10,0,11)", "#NUM!");
      // The rate 1 - 0.1^(1/6) rounds to 0.319, and the first year holds 7 months: 1000000 * 0.319
      // * 7/12 = 186083.33; period 7 is the leftover part year, 8 is too far, and with the default
      // 12 months period 7 is past a 6-year life.
      check("=DB(1000000,100000,6,1,7)", 186083.3333, "=DB(1000000,100000,6,7,7)", 15845.09847385,
            "=DB(1000000,100000,6,8,7)", "#NUM!", "=DB(1000000,100000,6,7)", "#NUM!");
   }
}
