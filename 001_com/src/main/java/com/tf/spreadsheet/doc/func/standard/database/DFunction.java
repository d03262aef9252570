package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.spreadsheet.doc.func.AbstractFunction;

/**
 * Base of the database functions: (database, field, criteria), where the field is a column title
 * or a 1-based column number and the criteria range selects the records.
 */
public abstract class DFunction extends AbstractFunction {
   protected DFunction() {
      minArgs = 3;
      maxArgs = 3;
   }
}
