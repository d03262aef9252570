/*
 * Static conversions for function arguments. toNumber and toBoolean turn a cell, number, boolean,
 * text, blank or error value into a double or a boolean, and raise an error value's own code as a
 * FunctionException. parseNumber reads text through NumberParser, and toValue prepares a criteria
 * operand. toNumber throws the checked FunctionException through sneaky, so its callers, such as
 * ArgCollector.toNumber, need no throws clause.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.NumberParser;

/**
 * Converts argument values as the functions take them: to numbers and to booleans.
 */
public final class ValueCoercer {
   private ValueCoercer() {
   }

   /**
    * The value as a number: numbers as they are, TRUE/FALSE as 1/0, text that reads as a number,
    * a blank as 0. Errors throw their code (a FunctionException, thrown undeclared as the
    * functions' converters call it); other text throws #VALUE!.
    *
    * @param flag  the caller's calculation flag (strict mode, 1904 dates); numbers are read the same
    * @param fromRange  the value comes from a range: there booleans and text are not numbers
    */
   public static double toNumber(Workbook book, boolean flag, boolean fromRange, Object value) {
      // A Cell is replaced by its value first, so every later test sees the stored number, text,
      // boolean or error.
      if (value instanceof Cell) {
         value = ((Cell) value).getValue(book);
      }
      if (value instanceof Number) {
         return ((Number) value).doubleValue();
      }
      if (value == null || value instanceof BlankArg) {
         return 0;
      }
      if (value instanceof ErrorRange) {
         throw sneaky(new FunctionException(((ErrorRange) value).getCode()));
      }
      // The order of these tests matters. Numbers, blanks and errors are handled before this
      // point, so only booleans and text from a range reach it, and both give code 2. For example,
      // TRUE typed as an argument gives 1, but TRUE from a range throws.
      if (fromRange) {
         throw sneaky(new FunctionException((byte) 2));
      }
      if (value instanceof Boolean) {
         return ((Boolean) value).booleanValue() ? 1 : 0;
      }
      if (value instanceof String) {
         try {
            return parseNumber(book, true, (String) value);
         } catch (FunctionException e) {
            throw sneaky(e);
         }
      }
      throw sneaky(new FunctionException((byte) 2));
   }

   /** Throws a function's error code through callers that don't declare it. */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
      // The cast to T is unchecked and erased, so the checked exception passes out unchanged. The
      // RuntimeException return type only lets callers write throw sneaky(...).
      throw (T) t;
   }

   /**
    * Text as a number, read by {@link NumberParser} (the user's separators; a percent sign divides
    * by 100); #VALUE! when it doesn't read as one.
    */
   public static double parseNumber(Workbook book, boolean strict, String text) throws FunctionException {
      NumberParser parser = new NumberParser();
      try {
         // NumberParser signals text it can't read with a NumberFormatException, which becomes
         // code 2. On success the result is read from the parser's value field.
         parser.parse(text.toCharArray());
      } catch (NumberFormatException e) {
         throw new FunctionException((byte) 2);
      }
      return parser.value;
   }

   /**
    * The value as a boolean: numbers are TRUE unless 0, the text TRUE/FALSE (any case). Errors
    * throw their code, other text #VALUE!; a blank is FALSE.
    *
    * @param textAllowed  "TRUE"/"FALSE" text is read
    */
   public static boolean toBoolean(boolean textAllowed, Object value) throws FunctionException {
      if (value instanceof Boolean) {
         return ((Boolean) value).booleanValue();
      }
      if (value instanceof Number) {
         return ((Number) value).doubleValue() != 0;
      }
      if (value == null || value instanceof BlankArg) {
         return false;
      }
      if (value instanceof ErrorRange) {
         throw new FunctionException(((ErrorRange) value).getCode());
      }
      if (textAllowed && value instanceof String) {
         // Surrounding spaces are trimmed, so " true " reads as true. Any other text, or any text
         // when textAllowed is false, falls through to code 2.
         String s = ((String) value).trim();
         if (s.equalsIgnoreCase("TRUE")) {
            return true;
         }
         if (s.equalsIgnoreCase("FALSE")) {
            return false;
         }
      }
      throw new FunctionException((byte) 2);
   }

   /**
    * A criteria argument as the value it compares with: numeric text becomes a number, TRUE/FALSE
    * text a boolean; an error value throws its code.
    */
   public static Object toValue(Object value) throws FunctionException {
      if (value instanceof ErrorRange) {
         throw new FunctionException(((ErrorRange) value).getCode());
      }
      if (value instanceof String) {
         String t = ((String) value).trim();
         // Only plain decimal or exponent text, such as "-1.5e3" or ".5", becomes a Double. Text
         // like "1,000" or "50%" is returned as text.
         if (t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            return Double.valueOf(t);
         }
         if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) {
            // Boolean.valueOf ignores case, so "True" gives true and "FALSE" gives false.
            return Boolean.valueOf(t);
         }
      }
      return value;
   }
}
