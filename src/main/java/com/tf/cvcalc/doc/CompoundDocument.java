/*
 * Collects a loaded file's properties by name and, on construction, registers itself as the
 * workbook's compound document.
 */
package com.tf.cvcalc.doc;

import java.util.HashMap;
import java.util.Map;

/**
 * The file that a workbook was read from, as a whole: the properties the loader found (the
 * filter id of its format ...). Making one attaches it to the workbook.
 */
public class CompoundDocument {

   public final Workbook book;

   public final Map<String, Object> properties = new HashMap<String, Object>();

   public CompoundDocument(Workbook book) {
      this.book = book;
      book.setCompoundDocument(this);
   }
}
