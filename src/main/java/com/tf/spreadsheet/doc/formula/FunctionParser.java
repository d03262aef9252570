/*
 * Holds the workbook it was created with in a final, package-visible field.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * The function-name parser of a workbook's formula manager.
 */
public final class FunctionParser {
   final Workbook book;

   public FunctionParser(Workbook book) {
      this.book = book;
   }
}
