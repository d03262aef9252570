package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the lookup and reference functions where they can break (error values, left-out
 * arguments, references of several cells or areas, R1C1 text), through the formula compiler and
 * the evaluator, with the formula in K21.
 */
public class LookupFunctionRulesTest {
   private Workbook book;

   @Before
   public void setUp() {
      book = new Workbook();
      book.setSheetCount(2);
      book.initSheets();
      book.getSheet(1).setName("My Sheet");
      Sheet sheet = book.getSheet(0);
      sheet.setCell(1, 0, "B2", (short) 0);
      sheet.setValue(1, 1, 3, (short) 0);
      sheet.setValue(2, 1, 5, (short) 0);
      sheet.setValue(2, 2, 7, (short) 0);
      book.getSheet(1).setValue(0, 0, 21, (short) 0);
   }

   /** The formula's result as text: a number in Java's notation, else the value's text. */
   private String eval(String formula) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(formula, 0, true);
      return String.valueOf(new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, ptg, 0, 20, 10));
   }

   @Test
   public void referencesGiveTheirPlaceAndSize() throws Exception {
      assertEquals("21.0", eval("=ROW()"));
      assertEquals("11.0", eval("=COLUMN()"));
      assertEquals("6.0", eval("=SUMPRODUCT(ROW(A1:A3))"));
      assertEquals("9.0", eval("=SUMPRODUCT(COLUMN(B1:D1))"));
      assertEquals("#REF!", eval("=ROW((A1,B2))"));
      assertEquals("3.0", eval("=AREAS((A1,B2:C3,D4))"));
      assertEquals("#VALUE!", eval("=AREAS(5)"));
      assertEquals("1.0", eval("=ROWS(5)"));
      assertEquals("2.0", eval("=COLUMNS({1,2;3,4;5,6})"));
      assertEquals("3.0", eval("=ROWS(B1:B3*2)"));
      assertEquals("#N/A", eval("=ROWS(#N/A)"));
   }

   @Test
   public void chooseAndTransposeKeepTheirArguments() throws Exception {
      assertEquals("c", eval("=CHOOSE(3.9,\"a\",\"b\",\"c\")"));
      assertEquals("#VALUE!", eval("=CHOOSE(4,\"a\",\"b\",\"c\")"));
      assertEquals("#VALUE!", eval("=CHOOSE(0,\"a\")"));
      assertEquals("0.0", eval("=CHOOSE(2,1,)"));
      assertEquals("15.0", eval("=SUM(CHOOSE(2,A1,B2:C3))"));
      assertEquals("7.0", eval("=INDEX(TRANSPOSE(B2:C3),2,2)"));
      assertEquals("5.0", eval("=INDEX(TRANSPOSE(B2:C3),1,2)"));
   }

   /** INDEX works out an expression as an array; 0 gives all of it, of a reference too; a union stays a reference. */
   @Test
   public void indexWorksOutAnExpressionAsAnArray() throws Exception {
      assertEquals("3.0", eval("=MAX(INDEX((A2:A7=\"B2\")*B2:B7,0))"));
      assertEquals("2.0", eval("=MAX(INDEX(LEN(A2:A7),0))"));
      assertEquals("1.0", eval("=MIN(INDEX(ABS(B2:B7-6),0))"));
      assertEquals("7.0", eval("=INDEX((B2:B3,C2:C3),2,1,2)"));
      assertEquals("8.0", eval("=SUM(INDEX(B2:B4,0))"));
      assertEquals("21.0", eval("=SUM(INDEX('My Sheet'!A1:B2,0,0))"));
   }

   /** A square area is searched down its first column and gives its last column's value. */
   @Test
   public void lookupSearchesTheFirstColumnOfASquareArea() throws Exception {
      assertEquals("7.0", eval("=LOOKUP(5,B2:C3)"));
      assertEquals("20.0", eval("=LOOKUP(2,{1,10;2,20})"));
   }

   /** A row or column of a table on another sheet past its filled cells reads as empty: 0. */
   @Test
   public void lookupPastTheFilledCellsOfAnotherSheetGivesZero() throws Exception {
      assertEquals("0.0", eval("=HLOOKUP(21,'My Sheet'!A1:C5,3,FALSE)"));
      assertEquals("0.0", eval("=VLOOKUP(21,'My Sheet'!A1:C5,3,FALSE)"));
   }

   @Test
   public void indexTakesOnePositionAlongARowOfAnotherSheet() throws Exception {
      book.getSheet(1).setValue(0, 2, 9, (short) 0);
      assertEquals("9.0", eval("=INDEX('My Sheet'!A1:C1,3)"));
   }

   @Test
   public void indirectReadsA1AndR1C1Text() throws Exception {
      assertEquals("5.0", eval("=INDIRECT(\"B\"&3)"));
      assertEquals("3.0", eval("=INDIRECT(A2)"));
      assertEquals("21.0", eval("=INDIRECT(\"'My Sheet'!R1C1\",FALSE)"));
      assertEquals("15.0", eval("=SUM(INDIRECT(\"R2C2:R[-18]C[-8]\",FALSE))"));
      assertEquals("#REF!", eval("=INDIRECT(\"R0C1\",FALSE)"));
      assertEquals("#REF!", eval("=INDIRECT(\"B2\",FALSE)"));
      assertEquals("#REF!", eval("=INDIRECT(\"1+2\")"));
      assertEquals("#REF!", eval("=INDIRECT(\"Nowhere!A1\")"));
      assertEquals("#REF!", eval("=INDIRECT(\"\")"));
   }

   @Test
   public void addressWritesEachKindOfReference() throws Exception {
      assertEquals("C$2", eval("=ADDRESS(2,3,2)"));
      assertEquals("$C2", eval("=ADDRESS(2,3,3)"));
      assertEquals("R2C[3]", eval("=ADDRESS(2,3,2,FALSE)"));
      assertEquals("R[2]C3", eval("=ADDRESS(2,3,3,FALSE)"));
      assertEquals("'My Sheet'!$AB$2", eval("=ADDRESS(2,28,,,\"My Sheet\")"));
      assertEquals("IV65536", eval("=ADDRESS(65536,256,4)"));
      assertEquals("#VALUE!", eval("=ADDRESS(65537,1)"));
      assertEquals("#VALUE!", eval("=ADDRESS(1,0)"));
      assertEquals("#VALUE!", eval("=ADDRESS(1,1,5)"));
   }

   @Test
   public void pivotDataIsMissingAndALinkShowsItsName() throws Exception {
      assertEquals("#REF!", eval("=GETPIVOTDATA(\"Sales\",A1)"));
      assertEquals("http://example.com", eval("=HYPERLINK(\"http://example.com\")"));
      assertEquals("0.0", eval("=HYPERLINK(\"http://example.com\",E9)"));
   }
}
