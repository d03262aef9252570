/*
 * Checks DVAR and DVARP, compiling typed formulas over a five-row table of trees (name, height,
 * age) in A1:C5. Each criteria range is a two-cell column: E1:E2 selects Tree = Apple, F1:F2
 * selects Height > 12, and one test adds G1:G2 for Tree = Pear. Every formula is evaluated on
 * sheet 0 at row 9, column 9, well outside the data.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorCodes;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;
import com.tf.spreadsheet.doc.formula.FormulaException;

import org.junit.Before;
import org.junit.Test;

/**
 * DVAR and DVARP over a database range with criteria ranges, through typed formulas.
 */
public class DatabaseFunctionsTest {
   private Workbook book;
   private Sheet sheet;

   @Before
   public void setUp() {
      book = new Workbook();
      book.setSheetCount(1);
      book.initSheets();
      sheet = book.getSheet(0);
      // Header row plus four records; the heights 18, 12, 13, 14 are the values the variances
      // below are computed from.
      Object[][] data = {
         {"Tree", "Height", "Age"},
         {"Apple", 18.0, 20.0},
         {"Pear", 12.0, 12.0},
         {"Cherry", 13.0, 14.0},
         {"Apple", 14.0, 15.0},
      };
      for (int r = 0; r < data.length; r++) {
         for (int c = 0; c < 3; c++) {
            sheet.setCell(r, c, data[r][c], (short) 0);
         }
      }
      sheet.setCell(0, 4, "Tree", (short) 0);
      sheet.setCell(1, 4, "Apple", (short) 0);
      sheet.setCell(0, 5, "Height", (short) 0);
      sheet.setCell(1, 5, ">12", (short) 0);
   }

   private Object eval(String formula) throws FormulaException {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(formula, 0, true);
      // The evaluation cell lies outside every range the formulas read.
      return new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, ptg, 0, 9, 9);
   }

   @Test
   public void criteriaRangesSelectTheRecords() throws FormulaException {
      // the apples' heights 18 and 14
      assertEquals(8.0, (Double) eval("=DVAR(A1:C5,\"Height\",E1:E2)"), 1e-12);
      // heights above 12: 18, 13, 14; the field given by its column number
      assertEquals(7.0, (Double) eval("=DVAR(A1:C5,2,F1:F2)"), 1e-12);
      // Heights above 12 are 18, 13, 14 with mean 15. The squared deviations 9 + 4 + 1 = 14 give
      // 14/3 over n for DVARP, and 14/2 = 7 over n - 1 for DVAR.
      assertEquals(14.0 / 3, (Double) eval("=DVARP(A1:C5,\"Height\",F1:F2)"), 1e-12);
   }

   @Test
   public void anUnknownFieldOrTooFewRecordsGiveErrors() throws FormulaException {
      // A field name not in the header row gives #VALUE!.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_VALUE), eval("=DVAR(A1:C5,\"Weight\",E1:E2)"));
      sheet.setCell(0, 6, "Tree", (short) 0);
      sheet.setCell(1, 6, "Pear", (short) 0);
      // Only one pear is selected, so the sample variance divides by n - 1 = 0.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_DIV0), eval("=DVAR(A1:C5,\"Height\",G1:G2)"));
   }
}
