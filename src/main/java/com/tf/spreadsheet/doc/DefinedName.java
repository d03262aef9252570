/*
 * Keeps a name's text, its formula bytes and the sheet index it belongs to, where a negative index
 * marks a book-wide name. getAreaList hands the formula to the workbook's operand parser and keeps
 * the result only when it is an AreaList.
 */
package com.tf.spreadsheet.doc;

/**
 * A defined name of the workbook: its text, its formula (compiled for its sheet) and where it
 * applies (the whole book, or one sheet).
 */
public class DefinedName {
   private final Workbook book;
   private final String name;
   private byte[] formula;
   private final int sheetIndex;
   /** the name applies to the whole book (else to its sheet only) */
   public boolean global;
   /** option bits as the file stores them (bit 0: hidden from the user) */
   public int option;

   public DefinedName(Workbook book, String name, byte[] formula, int sheetIndex) {
      this.book = book;
      this.name = name;
      this.formula = formula;
      this.sheetIndex = sheetIndex;
      // global is derived once from the sheet index (-1 gives true, 2 gives false) and is not kept
      // in step with it afterwards.
      this.global = sheetIndex < 0;
   }

   public final String getName() {
      return name;
   }

   public final byte[] getFormula() {
      return formula;
   }

   public final void setFormula(byte[] formula) {
      this.formula = formula;
   }

   public final int getSheetIndex() {
      return sheetIndex;
   }

   public final boolean isHidden() {
      // Only bit 0 is read; the other option bits do not affect this test.
      return (option & 0x0001) != 0;
   }

   /** The cells the name stands for; null when its formula is no reference. */
   public final AreaList getAreaList() {
      if (formula == null) {
         return null;
      }
      // A book-wide name has sheetIndex -1, which is clamped to 0 so the parser always gets a real
      // sheet index.
      Object v = book.getFormulaManager().getOperandParser().resolve(formula, Math.max(0, sheetIndex));
      return v instanceof AreaList ? (AreaList) v : null;
   }
}
