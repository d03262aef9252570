package com.tf.cvcalc.doc;

/**
 * The viewer's workbook: the engine workbook whose sheets are viewer {@link Sheet}s. The
 * loaders fill it and the grid draws it.
 */
public class Workbook extends com.tf.spreadsheet.doc.Workbook {

   public Workbook() {
   }

   @Override
   protected Sheet createSheet(int index) {
      return new Sheet(this, index);
   }

   @Override
   public Sheet getSheet(int index) {
      return (Sheet) super.getSheet(index);
   }

   @Override
   public Sheet getActiveSheet() {
      return (Sheet) super.getActiveSheet();
   }

   @Override
   public Sheet addSheet(String name) {
      return (Sheet) super.addSheet(name);
   }

   /** The conditional formats that the cells' format conditions refer to. */
   public final java.util.List<com.tf.spreadsheet.doc.format.ConditionalFormat> conditionalFormatTable =
         new java.util.ArrayList<com.tf.spreadsheet.doc.format.ConditionalFormat>();
}
