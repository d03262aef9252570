/*
 * Lets the formula compiler turn sheet and defined-name text into indexes of the workbook it
 * wraps.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.DefinedName;
import com.tf.spreadsheet.doc.Workbook;

/**
 * What the formula compiler looks names up in: the workbook's sheets and defined names by name.
 */
public class ParseContext {
   public final Workbook book;

   public ParseContext(Workbook book) {
      this.book = book;
   }

   /** The index of the sheet with the name (any case), or -1. */
   public int findSheet(String name) {
      return book.indexOfSheet(name);
   }

   /**
    * The index in the book's name table of the defined name (any case) on the sheet: the sheet's
    * own before the book's; -1 when there is none.
    */
   public int findName(String name, int sheet) {
      // -1 means nothing found yet, which is what lets a global match be taken.
      int found = -1;
      for (int i = 0; i < book.getNameTable().size(); i++) {
         DefinedName n = book.getNameTable().get(i);
         // A sheet-local match always replaces found, so it wins over a global one wherever it
         // sits in the table, and a later local duplicate wins over an earlier one. A global match
         // is taken only while nothing is found yet. For example, global at 2 and local at 5 gives
         // 5; local at 1 and global at 3 gives 1.
         if (n.getName().equalsIgnoreCase(name) && (n.getSheetIndex() == sheet || n.global && found < 0)) {
            found = i;
         }
      }
      return found;
   }
}
