/*
 * Value object for one sheet-ref entry, compared by its book entry and its sheet span so that
 * SheetRefTable can fold duplicates into one index.
 */
package com.tf.spreadsheet.doc;

/**
 * An entry of the workbook's sheet-ref table (the EXTERNSHEET of a 3-D reference): a span of
 * sheets of the book that sheetInfoIndex names in the sheet-info table.
 */
public class SheetRef {
   public int sheetInfoIndex;
   public int firstSheet;
   public int lastSheet;
   /** the sheet-info entry, as external-book readers call it */
   public int bookIndex;

   public SheetRef(int sheetInfoIndex, int firstSheet, int lastSheet) {
      this.sheetInfoIndex = sheetInfoIndex;
      // bookIndex starts equal to sheetInfoIndex, but it is a separate field that equals and
      // hashCode ignore.
      this.bookIndex = sheetInfoIndex;
      this.firstSheet = firstSheet;
      this.lastSheet = lastSheet;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof SheetRef)) {
         return false;
      }
      SheetRef r = (SheetRef) o;
      // The fields are public and mutable, so changing one after the entry is in a table changes
      // which later add or find calls match it.
      return r.sheetInfoIndex == sheetInfoIndex && r.firstSheet == firstSheet && r.lastSheet == lastSheet;
   }

   @Override
   public int hashCode() {
      return (sheetInfoIndex * 31 + firstSheet) * 31 + lastSheet;
   }
}
