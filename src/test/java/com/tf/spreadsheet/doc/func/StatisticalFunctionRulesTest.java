package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorCodes;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the statistical functions of issue 30 (what they count, their limits and their
 * errors), through the formula compiler and evaluator as a cell's formula reaches them.
 */
public class StatisticalFunctionRulesTest {
   private Workbook book;
   private Sheet sheet;

   @Before
   public void setUp() {
      book = new Workbook();
      book.setSheetCount(1);
      book.initSheets();
      sheet = book.getSheet(0);
      // A1:A4 = 4, 2, "x", TRUE; B1 = #N/A
      sheet.setValue(0, 0, 4, (short) 0);
      sheet.setValue(1, 0, 2, (short) 0);
      sheet.setCell(2, 0, "x", (short) 0);
      sheet.setCell(3, 0, Boolean.TRUE, (short) 0);
      sheet.setCell(0, 1, new ErrorValue(ErrorCodes.ERROR_NA), (short) 0);
   }

   private Object formula(String text) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(text, 0, true);
      return new FormulaEvaluator(book).evaluate(100, ptg, 0);
   }

   private void is(double expected, String text) throws Exception {
      Object v = formula(text);
      assertEquals(text + " gave " + v, expected, v instanceof Double ? ((Double) v).doubleValue() : Double.NaN, 1e-9);
   }

   private void is(byte error, String text) throws Exception {
      assertEquals(text, new ErrorValue(error), formula(text));
   }

   @Test
   public void minAndMaxCountNumbersOfRangesAndTypedValues() throws Exception {
      // text and TRUE in a range are left out; typed TRUE is 1; no number at all is 0
      is(2, "=MIN(A1:A4)");
      is(1, "=MIN(A1:A4,TRUE)");
      is(4, "=MAX(A1:A4,\"3\")");
      is(0, "=MAX(A3:A6)");
      is(ErrorCodes.ERROR_VALUE, "=MAX(A1:A4,\"x\")");
      is(ErrorCodes.ERROR_NA, "=MIN(A1:B1)");
   }
}
