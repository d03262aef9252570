/*
 * Makes the engine workbook build viewer sheets by overriding createSheet. getSheet,
 * getActiveSheet and addSheet then cast the engine's sheets to the viewer type. The workbook also
 * keeps the table of conditional formats and the compound document a loader read. applyAreaList
 * moves the active sheet and the selection to a list of areas.
 */
package com.tf.cvcalc.doc;

/**
 * The viewer's workbook: the engine workbook whose sheets are viewer {@link Sheet}s. The
 * loaders fill it and the grid draws it.
 */
public class Workbook extends com.tf.spreadsheet.doc.Workbook implements com.tf.common.api.DocumentHandle {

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

   private CompoundDocument compoundDocument;

   /** The file the workbook was read from; null before a loader read one. */
   public CompoundDocument getCompoundDocument() {
      return compoundDocument;
   }

   public void setCompoundDocument(CompoundDocument document) {
      this.compoundDocument = document;
   }

   /** Makes the areas' sheet active and selects them there (the first area's top-left cell active). */
   public void applyAreaList(com.tf.spreadsheet.doc.AreaList list) {
      // An index outside the workbook leaves the active sheet as it was, and the areas are then
      // selected on whatever sheet is active.
      int index = list.getSheetIndex(this);
      if (index >= 0 && index < getSheetCount()) {
         setActiveSheetIndex(index);
      }
      Sheet sheet = getActiveSheet();
      com.tf.spreadsheet.doc.CellSelection selection = sheet.getSelection();
      for (int i = 0; i < list.size(); i++) {
         // The first area replaces the selection and the rest are added to it, each copied into a
         // new CellArea. An empty list leaves the selection untouched.
         if (i == 0) {
            selection.select(new com.tf.spreadsheet.doc.CellArea(list.get(i)));
         } else {
            selection.add(new com.tf.spreadsheet.doc.CellArea(list.get(i)));
         }
      }
   }
}
