/*
 * Assembles formula token bytes by hand with a small builder and evaluates them against a
 * two-sheet workbook filled in setUp. It checks functions over ranges, lookups, operand coercion,
 * error propagation, references to another sheet, and formula cells that compute when read. Tokens
 * are written in postfix order: operands first, then the operator or function that takes them off
 * the stack.
 */
package com.tf.spreadsheet.doc.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.format.parser.ByteReadWriter;
import com.tf.spreadsheet.doc.func.FunctionTable;

import org.junit.Before;
import org.junit.Test;

/**
 * Formula bytes computed by the evaluator, with the project's function classes.
 */
public class FormulaEvaluatorTest {
   private Workbook book;
   private Sheet sheet;

   /** Writes formula tokens in the workbook's format (length, tokens). */
   private static final class Ptg {
      /**
       * Collects the token bytes; bytes() later prefixes them with their count.
       */
      final ByteReadWriter w = new ByteReadWriter();

      Ptg ref(int row, int col) {
         w.writeByte((byte) 0x24);
         w.writeReference(row, true);
         w.writeReference(col, true);
         return this;
      }

      Ptg area(int r1, int c1, int r2, int c2) {
         w.writeByte((byte) 0x25);
         w.writeReference(r1, true);
         w.writeReference(c1, true);
         w.writeReference(r2, true);
         w.writeReference(c2, true);
         return this;
      }

      /**
       * A reference into another sheet carries, as a short ahead of row and column, the position
       * of an entry in the workbook's sheet reference table.
       */
      Ptg ref3d(int sheetRef, int row, int col) {
         w.writeByte((byte) 0x3a);
         w.writeShort((short) sheetRef);
         w.writeReference(row, false);
         w.writeReference(col, false);
         return this;
      }

      Ptg area3d(int sheetRef, int r1, int c1, int r2, int c2) {
         w.writeByte((byte) 0x3b);
         w.writeShort((short) sheetRef);
         for (int v : new int[] {r1, c1, r2, c2}) {
            w.writeReference(v, false);
         }
         return this;
      }

      Ptg bool(boolean b) {
         w.writeByte((byte) 0x1d);
         w.writeByte((byte) (b ? 1 : 0));
         return this;
      }

      Ptg num(double d) {
         w.writeByte((byte) 0x1f);
         w.writeDouble(d);
         return this;
      }

      Ptg str(String s) {
         byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
         w.writeByte((byte) 0x17);
         w.writeShort((short) b.length);
         w.writeBytes(b);
         return this;
      }

      Ptg op(int ptg) {
         w.writeByte((byte) ptg);
         return this;
      }

      /** A one-argument SUM as files keep it: an attribute token after its operand. */
      Ptg attrSum() {
         w.writeByte((byte) 0x19);
         w.writeByte((byte) 0x10);
         w.writeShort((short) 0);
         return this;
      }

      /**
       * A function token carries the argument count and the function's index, looked up by name in
       * FunctionTable. Every name used here must be one the table knows.
       */
      Ptg fn(String name, int argc) {
         w.writeByte((byte) 0x22);
         w.writeByte((byte) argc);
         w.writeShort((short) FunctionTable.getIndex(name));
         return this;
      }

      /**
       * Prepends the token length as two little-endian bytes. For example, a length of 300 gives
       * 0x2C then 0x01, followed by the tokens.
       */
      byte[] bytes() {
         byte[] t = w.toByteArray();
         byte[] f = new byte[t.length + 2];
         f[0] = (byte) t.length;
         f[1] = (byte) (t.length >> 8);
         System.arraycopy(t, 0, f, 2, t.length);
         return f;
      }
   }

   @Before
   public void setUp() {
      // Sheet 1 holds A1 = 2, A2 = 4, A3 = the text "x" and B1 = 6. Sheet 2 holds A1 = 21. Cells
      // are given as row then column, from zero.
      book = new Workbook();
      book.setSheetCount(2);
      book.initSheets();
      sheet = book.getSheet(0);
      sheet.setValue(0, 0, 2, (short) 0);
      sheet.setValue(1, 0, 4, (short) 0);
      sheet.setCell(2, 0, book.createValue("x"), (short) 0);
      sheet.setValue(0, 1, 6, (short) 0);
      book.getSheet(1).setValue(0, 0, 21, (short) 0);
   }

   private Object eval(Ptg p) {
      // Each call uses a fresh evaluator over the shared workbook and evaluates as a cell formula.
      // The position arguments are the same for every test.
      return new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, p.bytes(), 0, 5, 5);
   }

   @Test
   public void functionsOfTheFirstCommitComputeOverRanges() {
      // AVERAGE(A1:A3) + IF(B1>1, 10, 20): the text in A3 is left out of the average
      Ptg p = new Ptg().area(0, 0, 2, 0).fn("AVERAGE", 1)
            .ref(0, 1).num(1).op(0x0d).num(10).num(20).fn("IF", 3).op(0x03);
      // AVERAGE skips the text in A3, giving (2 + 4) / 2 = 3. B1 = 6 is above 1, so IF gives 10,
      // for 13 in all. SUM over A1:B3 adds 2 + 4 + 6, and COUNT over A1:A3 counts only the two
      // numbers.
      assertEquals(13.0, (Double) eval(p), 0);
      assertEquals(12.0, (Double) eval(new Ptg().area(0, 0, 2, 1).fn("SUM", 1)), 0);
      assertEquals(2.0, (Double) eval(new Ptg().area(0, 0, 2, 0).fn("COUNT", 1)), 0);
   }

   @Test
   public void aSumKeptAsAnAttributeAddsItsRange() {
      // SUM(A1:B2) as one attribute token: 2 + 4 + 6
      assertEquals(12.0, (Double) eval(new Ptg().area(0, 0, 1, 1).attrSum()), 0);
   }

   @Test
   public void lookupsFindExactApproximateAndWildcardMatches() {
      Sheet t = book.getSheet(1);
      String[] names = {"apple", "banana", "cherry"};
      for (int i = 0; i < 3; i++) {
         // Rows 3 to 5 of the second sheet hold 10, 20 and 30 in column A, sorted ascending for
         // the approximate lookup. Column B holds the names.
         t.setValue(2 + i, 0, (i + 1) * 10, (short) 0);
         t.setCell(2 + i, 1, names[i], (short) 0);
      }
      // Adds an entry that resolves to the second sheet. The position it returns is what the 3-D
      // area tokens carry.
      int ref = book.sheetRefs.add(new SheetRef(book.sheetInfos.getLocalIndex(), 1, 1));
      // VLOOKUP(20, Sheet2!A3:B5, 2, FALSE), and VLOOKUP(25, ..., 2) on the sorted column
      assertEquals("banana", eval(new Ptg().num(20).area3d(ref, 2, 0, 4, 1).num(2).bool(false).fn("VLOOKUP", 4)));
      // Without the exact-match flag, 25 matches the largest key not above it, 20, and gives
      // "banana". With FALSE there is no 25 in the column, so the result is #N/A.
      assertEquals("banana", eval(new Ptg().num(25).area3d(ref, 2, 0, 4, 1).num(2).fn("VLOOKUP", 3)));
      assertEquals(new ErrorValue(ErrorCodes.ERROR_NA),
            eval(new Ptg().num(25).area3d(ref, 2, 0, 4, 1).num(2).bool(false).fn("VLOOKUP", 4)));
      // MATCH("ch*", Sheet2!B3:B5, 0) with a wildcard, and INDEX(Sheet2!A3:B5, 3, 1)
      assertEquals(3.0, (Double) eval(new Ptg().str("ch*").area3d(ref, 2, 1, 4, 1).num(0).fn("MATCH", 3)), 0);
      // Row 3, column 1 of A3:B5 is A5, which holds 30. "ch*" matches "cherry", the third entry.
      assertEquals(30.0, (Double) eval(new Ptg().area3d(ref, 2, 0, 4, 1).num(3).num(1).fn("INDEX", 3)), 0);
   }

   @Test
   public void operandsAreCoercedAsExcelDoes() {
      // The text "3" becomes 3 before adding, while "abc" cannot be converted and gives #VALUE!.
      // Joining A1 and A3 turns the number 2 into text.
      assertEquals(4.0, (Double) eval(new Ptg().str("3").num(1).op(0x03)), 0);
      assertEquals(new ErrorValue(ErrorCodes.ERROR_VALUE), eval(new Ptg().str("abc").num(1).op(0x03)));
      assertEquals("2x", eval(new Ptg().ref(0, 0).ref(2, 0).op(0x08)));
      // text sorts after numbers, and compares without case
      assertEquals(Boolean.TRUE, eval(new Ptg().str("a").num(5).op(0x0d)));
      assertEquals(Boolean.TRUE, eval(new Ptg().str("abc").str("ABC").op(0x0b)));
      // a blank cell is 0 in arithmetic
      assertEquals(1.0, (Double) eval(new Ptg().ref(9, 9).num(1).op(0x03)), 0);
   }

   @Test
   public void errorsPropagateThroughFunctions() {
      ErrorValue div0 = new ErrorValue(ErrorCodes.ERROR_DIV0);
      assertEquals(div0, eval(new Ptg().num(1).num(0).op(0x06)));
      // The division error in IF's condition becomes the result in place of either branch. AVERAGE
      // over a range holding only text has no numbers and divides by zero.
      Object r = eval(new Ptg().num(1).num(0).op(0x06).num(1).num(2).fn("IF", 3));
      assertEquals(div0, r);
      assertEquals("#DIV/0!", ((ErrorValue) r).getName());
      assertEquals(new ErrorValue(ErrorCodes.ERROR_DIV0), eval(new Ptg().ref(2, 0).fn("AVERAGE", 1)));
   }

   @Test
   public void referencesReachOtherSheetsThroughTheSheetRefTable() {
      int ref = book.sheetRefs.add(new SheetRef(book.sheetInfos.getLocalIndex(), 1, 1));
      // Sheet 2's A1 is 21, doubled to 42.
      assertEquals(42.0, (Double) eval(new Ptg().ref3d(ref, 0, 0).num(2).op(0x05)), 0);
   }

   @Test
   public void aFormulaCellWithoutResultComputesWhenRead() {
      // A null cached result makes the cell compute when read: SUM(A1:A2) = 2 + 4 = 6.
      sheet.setFormula(3, 0, new Ptg().area(0, 0, 1, 0).fn("SUM", 1).bytes(), null, (byte) 0, (short) 0);
      assertEquals(6.0, (Double) sheet.getCellValue(3, 0), 0);
      assertEquals("6", sheet.getText(3, 0));
      // a cached result from the file is kept
      sheet.setFormula(4, 0, new Ptg().num(1).bytes(), Double.valueOf(99), (byte) 0, (short) 0);
      assertEquals(99.0, (Double) sheet.getCellValue(4, 0), 0);
      assertTrue(sheet.getCell(4, 0).isFormula());
   }
}
