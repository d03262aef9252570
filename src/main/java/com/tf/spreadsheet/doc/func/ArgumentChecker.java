/*
 * Helper for logical arguments, kept per workbook by AbstractFunction.createChecker. toBoolean
 * reads a typed argument and intersects references with the position given to setPosition. matches
 * tests values already taken from a range. setStrictMatching decides whether text in a range is
 * left out or is an error.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;

/**
 * Reads logical arguments at the formula's place.
 */
public class ArgumentChecker {
   final Workbook book;
   protected int sheet;
   protected int row;
   protected int col;
   /** text values are errors instead of being left out */
   protected boolean strictMatching;

   public ArgumentChecker(Workbook book) {
      this.book = book;
   }

   public final void setPosition(int sheet, int row, int col) {
      this.sheet = sheet;
      this.row = row;
      this.col = col;
   }

   public final void setStrictMatching(boolean strict) {
      this.strictMatching = strict;
   }

   /** The argument as a boolean: TRUE/FALSE text is read, numbers are TRUE unless 0. */
   public final boolean toBoolean(Object arg) throws FunctionException {
      // Text is always allowed here, so " false " reads as false. Other text, and ranges that
      // don't intersect the position, give code 2.
      return ValueCoercer.toBoolean(true, ValueResolver.resolve(book, sheet, arg, row, col));
   }

   /**
    * Whether a value from a range counts as a logical value: booleans and numbers do; text and
    * blanks don't (with strict matching, text is #VALUE!); an error throws its code.
    */
   public final boolean matches(Object value) throws FunctionException {
      if (value instanceof Boolean || value instanceof Number) {
         return true;
      }
      if (value instanceof ErrorRange) {
         throw new FunctionException(((ErrorRange) value).getCode());
      }
      if (strictMatching && value instanceof String) {
         throw new FunctionException((byte) 2);
      }
      // Blanks, null, and text without strict matching all end here, so matches answers false for
      // them rather than throwing.
      return false;
   }
}
