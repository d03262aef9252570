/*
 * Holds the workbook it was created with in a final, package-visible field.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * The reference parser of a workbook's formula manager.
 */
public final class ReferenceParser {
   final Workbook book;

   public ReferenceParser(Workbook book) {
      this.book = book;
   }
}
