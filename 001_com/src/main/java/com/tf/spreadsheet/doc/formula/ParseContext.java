package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * What the formula compiler looks names up in: the workbook's sheets by name.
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
}
