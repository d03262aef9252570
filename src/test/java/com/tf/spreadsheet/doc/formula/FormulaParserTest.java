/*
 * Builds a two-sheet workbook with a few numbers and a text cell, then compiles formula text with
 * the workbook's FormulaManager parser and computes the resulting token bytes with a
 * FormulaEvaluator. The tests cover functions, Excel operator precedence, conversion of arguments
 * to text, references to other sheets and to whole rows, error values and parse failures, plus one
 * direct check of FormulaShifter on a hand-built token array. Formulas are also stored in cells
 * through setFormula and setCell, where the sheet computes them itself.
 */
package com.tf.spreadsheet.doc.formula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.AreaList;

import org.junit.Before;
import org.junit.Test;

/**
 * Formula text compiled by the workbook's FormulaManager and computed by the evaluator.
 */
public class FormulaParserTest {
   private Workbook book;
   private Sheet sheet;

   @Before
   public void setUp() {
      book = new Workbook();
      // The sheet count is set before initSheets, so both sheets exist before getSheet(1) is
      // named.
      book.setSheetCount(2);
      book.initSheets();
      book.getSheet(1).setName("My Sheet");
      sheet = book.getSheet(0);
      // setValue and setCell take row then column, both from 0: sheet 0 holds A1=2, A2=4, A3="x"
      // and B1=6, and the second sheet's A1 is 21; the sums and averages below rest on these
      // values.
      sheet.setValue(0, 0, 2, (short) 0);
      sheet.setValue(1, 0, 4, (short) 0);
      sheet.setCell(2, 0, book.createValue("x"), (short) 0);
      sheet.setValue(0, 1, 6, (short) 0);
      book.getSheet(1).setValue(0, 0, 21, (short) 0);
   }

   private Object eval(String formula) throws FormulaException {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(formula, 0, true);
      // Computed at zero-based row 9, column 9 (J10), away from every filled cell.
      return new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, ptg, 0, 9, 9);
   }

   @Test
   public void aTypedFormulaComputesThroughTheFunctionClasses() throws FormulaException {
      // AVERAGE skips the text in A3, giving (2 + 4) / 2 = 3, and B1 is 6 so IF gives 10, for 13
      // in all.
      assertEquals(13.0, (Double) eval("=AVERAGE(A1:A3)+IF(B1>1,10,20)"), 0);
      sheet.setFormula(5, 0, book.getFormulaManager().getParser().compileFormula("=SUM(A1:B1)*2", 0, true),
                       null, (byte) 0, (short) 0);
      // (2 + 6) * 2 = 16, read back as the cell's display text.
      assertEquals("16", sheet.getText(5, 0));
      // text imported into a cell (as the text loader does): a formula is compiled, bad formula text stays text
      sheet.setCell(6, 0, book.createValue("=A1*10"), (short) 0);
      // The compiled text formula is computed in the cell: 2 * 10 = 20.
      assertEquals(20.0, (Double) sheet.getCellValue(6, 0), 0);
      sheet.setCell(7, 0, book.createValue("=1+"), (short) 0);
      assertEquals("=1+", sheet.getCellValue(7, 0));
   }

   @Test
   public void operatorsFollowExcelsPrecedence() throws FormulaException {
      // 3^2 comes first, then 2*9, then 1+18 = 19.
      assertEquals(19.0, (Double) eval("=1+2*3^2"), 0);
      // Unary minus binds before ^, so this is (-2)^2 = 4, not -4.
      assertEquals(4.0, (Double) eval("=-2^2"), 0);
      // ^ groups from the left: (2^3)^2 = 64, not 2^9 = 512.
      assertEquals(64.0, (Double) eval("=2^3^2"), 0);
      assertEquals(9.0, (Double) eval("=(1+2)*3"), 0);
      assertEquals(0.1, (Double) eval("=10%"), 1e-15);
      // + binds before &: 1+2 gives 3, then "a"&3 gives "a3".
      assertEquals("a3", eval("=\"a\"&1+2"));
      // = compares last, so (1+1)=2 is TRUE.
      assertEquals(Boolean.TRUE, eval("=1+1=2"));
      assertEquals(10.0, (Double) eval("=SUM({1,2;3,4})"), 0);
      // The parenthesised union of A1, A2 and B1 sums to 2 + 4 + 6 = 12.
      assertEquals(12.0, (Double) eval("=SUM((A1,A2,B1))"), 0);
   }

   @Test
   public void textFunctionsReadTheirArgumentsAsText() throws FormulaException {
      // The text A3, the number A1 and the logical TRUE each become text: x, 2 and TRUE.
      assertEquals("x2TRUE", eval("=CONCATENATE(A3,A1,TRUE)"));
      assertEquals(Boolean.FALSE, eval("=EXACT(\"a\",\"A\")"));
      assertEquals(65.0, (Double) eval("=CODE(\"A\")"), 0);
      assertEquals("LDVLIV", eval("=ROMAN(499,1)"));
      // An error argument is passed through as the result rather than turned into text.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_DIV0), eval("=CONCATENATE(\"a\",1/0)"));
   }

   @Test
   public void referencesReachOtherSheetsByName() throws FormulaException {
      // The quoted name reaches the second sheet, whose A1 is 21, so 21 * 2 = 42.
      assertEquals(42.0, (Double) eval("='My Sheet'!A1*2"), 0);
      // An unknown sheet name still compiles but computes to #REF!.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_REF), eval("=Nowhere!A1"));
      Object target = book.getFormulaManager().getOperandParser()
            .resolve(book.getFormulaManager().getParser().compileFormula("='My Sheet'!B2:C3", 0, true), 0);
      assertTrue(target instanceof AreaList);
      // Sheet index 1 is "My Sheet"; lastRow 2 is zero-based, so it is row 3 of B2:C3.
      assertEquals(1, ((AreaList) target).getSheetIndex(book));
      assertEquals(2, ((AreaList) target).get(0).lastRow);
   }

   @Test
   public void absoluteWholeRowsAreAReference() throws FormulaException {
      // Rows 1 and 2 hold A1=2, B1=6 and A2=4, which sum to 12.
      assertEquals(12.0, (Double) eval("=SUM($1:$2)"), 0);
   }

   @Test
   public void aReferenceAfterAnExternalNameIsShifted() {
      // an external name (ptg 0x39: sheet ref 1, name 36), then A1 with a relative row and column
      byte[] ptg = {14, 0, 0x39, 1, 0, 36, 0, 0x44, 0, 0, 0, (byte) 0x80, 0, 0, 0, (byte) 0x80};
      FormulaShifter.shift(book, ptg, 0, 0, 0, 2, false);
      // Only the byte after 0x44 changes, from 0 to 2; the external-name bytes before it stay as
      // they were, so the shifter steps over that token to reach the reference.
      assertArrayEquals(new byte[] {14, 0, 0x39, 1, 0, 36, 0, 0x44, 2, 0, 0, (byte) 0x80, 0, 0, 0, (byte) 0x80}, ptg);
   }

   @Test
   public void unknownNamesAndBadTextAreReported() throws FormulaException {
      // An unknown function name computes to #NAME? rather than failing to compile.
      assertEquals(new ErrorValue(ErrorCodes.ERROR_NAME), eval("=FOO(1)"));
      assertEquals(new ErrorValue(ErrorCodes.ERROR_DIV0), eval("=1/0"));
      assertEquals(new ErrorValue(ErrorCodes.ERROR_NA), eval("=#N/A"));
      try {
         eval("=1+");
         fail();
      } catch (FormulaException e) {
         // The exception carries the column where parsing failed; for the three-character "=1+"
         // that is 4, past the trailing operator.
         assertEquals(4, e.column);
      }
   }
}
