/*
 * Holds the engine's default English texts as a ListResourceBundle: error descriptions, the
 * formula error message and the AutoFilter blank and non-blank labels, looked up by key.
 */
package com.tf.spreadsheet.doc.resources;

import java.util.ListResourceBundle;

/**
 * The engine's texts (ResourceStrings reads them by key).
 */
public class ACalcResource extends ListResourceBundle {
   @Override
   protected Object[][] getContents() {
      // ListResourceBundle reads this table on the first lookup and keeps it in its own map. Keys
      // must be unique, and a locale-specific bundle of the same base name takes precedence for
      // the keys it defines.
      return new Object[][] {
         {"ID_ERR_DESC_DIV", "Division by zero"},
         {"ID_ERR_DESC_NA", "Value not available"},
         {"ID_ERR_DESC_NAME", "Unrecognized name"},
         {"ID_ERR_DESC_NULL", "Areas do not intersect"},
         {"ID_ERR_DESC_NUM", "Invalid number"},
         {"ID_ERR_DESC_REF", "Invalid cell reference"},
         {"ID_ERR_DESC_VALUE", "Wrong type of argument"},
         {"ID_MSG_FORMULA_CONTAINS_ERROR", "The formula contains an error."},
         {"ID_AUTOFILTER_DOPER_DOPER_ALL_BLANKS", "(Blanks)"},
         {"ID_AUTOFILTER_DOPER_DOPER_ALL_NON_BLANKS", "(NonBlanks)"},
      };
   }
}
