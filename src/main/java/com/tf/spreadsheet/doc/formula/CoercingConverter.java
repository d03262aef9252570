/*
 * Wraps ValueCoercer.toNumber behind ValueConverter, with the book, flag and fromRange fixed at
 * construction for every call. A FunctionException from the coercion becomes
 * SkipException.getInstance(), while any other runtime exception passes through as it is.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Reads every value as a number the way a typed argument is read (TRUE as 1, numeric text as
 * its number, a blank as 0); a value that isn't one is skipped.
 */
public final class CoercingConverter implements ValueConverter {
   private final Workbook book;
   private final boolean flag;
   private final boolean fromRange;

   public CoercingConverter(Workbook book, boolean flag, boolean fromRange) {
      this.book = book;
      this.flag = flag;
      this.fromRange = fromRange;
   }

   @Override
   public double toNumber(Object value, boolean fromArray) {
      try {
         return ValueCoercer.toNumber(book, flag, fromRange, value);
      } catch (Exception e) {
         // an error code or text that isn't a number: the value is left out
         if (e instanceof FunctionException) {
            throw SkipException.getInstance();
         }
         throw (RuntimeException) e;
      }
   }
}
