package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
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
      return String.valueOf(new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, ptg, 0, 20, 20));
   }

   private double num(String formula) throws Exception {
      return Double.parseDouble(eval(formula));
   }

   @Test
   public void oneNumberFunctionsGiveErrorsOutsideTheirDomain() throws Exception {
      assertEquals("#NUM!", eval("=COS(-134217728)"));
      assertEquals("#NUM!", eval("=SQRT(-1)"));
      assertEquals("#NUM!", eval("=EXP(710)"));
      assertEquals("#VALUE!", eval("=LN(\"x\")"));
      assertEquals("#DIV/0!", eval("=ABS(1/0)"));
      assertEquals(-0.881373587019543, num("=ASINH(-1)"), 1e-15);
   }
}
