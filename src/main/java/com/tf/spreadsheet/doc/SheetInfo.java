/*
 * Describes one entry of a sheet-ref table: the workbook itself (with no book name), an external
 * book with its sheet names and any cached sheets, or the add-in entry. Lookups by index or name
 * go to the owning workbook for an entry that is not external, and to this entry's own name list
 * or sheet map otherwise. equals and hashCode use only the add-in flag and the book name, ignoring
 * case, so entries can be matched by book name.
 */
package com.tf.spreadsheet.doc;

import java.util.HashMap;

/**
 * An entry of the sheet-info table: the workbook itself, another (external) workbook by name
 * with its sheet names and cached sheets, or the add-in functions entry.
 */
public class SheetInfo {
   protected Workbook book;
   /** -1 for the book itself, else the external book's index */
   public int bookIndex = -1;
   public String bookName;
   public boolean addIn;
   public int sheetCount;
   public String[] sheetNames = new String[0];
   public final HashMap<Integer, Sheet> sheets = new HashMap<Integer, Sheet>();

   public SheetInfo(Workbook book) {
      this.book = book;
   }

   public SheetInfo(Workbook book, int bookIndex, String bookName) {
      this.book = book;
      this.bookIndex = bookIndex;
      this.bookName = bookName;
   }

   public final boolean isExternal() {
      // An add-in entry is never external even when it has a name; the book's own entry has
      // bookName null.
      return !addIn && bookName != null;
   }

   public final void setSheetNames(String[] names) {
      this.sheetNames = names;
      // sheetCount is kept equal to the array's length, so a null array throws here.
      this.sheetCount = names.length;
   }

   public final String getSheetName(int index) {
      if (!isExternal()) {
         return book.getSheet(index).getName();
      }
      // An index outside the cached names gives an empty string instead of throwing.
      return index >= 0 && index < sheetNames.length ? sheetNames[index] : "";
   }

   public final int indexOfSheet(String name) {
      if (!isExternal()) {
         return book.indexOfSheet(name);
      }
      for (int i = 0; i < sheetNames.length; i++) {
         // Names match ignoring case; the first match wins, and -1 means none.
         if (sheetNames[i].equalsIgnoreCase(name)) {
            return i;
         }
      }
      return -1;
   }

   public final void putSheet(Integer index, Sheet sheet) {
      sheets.put(index, sheet);
   }

   /** The sheet of this entry: one of the book's own sheets, or a cached sheet of an external book. */
   public final Sheet getSheet(int index, Workbook owner) {
      if (!isExternal()) {
         // The own book's sheets come from owner, not from the stored book; only external entries
         // use the sheets map, which gives null for an index never put.
         return owner.getSheet(index);
      }
      return sheets.get(index);
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof SheetInfo)) {
         return false;
      }
      SheetInfo s = (SheetInfo) o;
      // bookIndex and sheetNames play no part, so two entries whose book names differ only in case
      // are equal.
      return s.addIn == addIn && (bookName == null ? s.bookName == null : bookName.equalsIgnoreCase(s.bookName));
   }

   @Override
   public int hashCode() {
      return bookName == null ? (addIn ? 1 : 0) : bookName.toLowerCase().hashCode();
   }
}
