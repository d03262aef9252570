/*
 * Adapts a one-argument converter to ValueConverter: fromArray is ignored, and a FunctionException
 * becomes the shared SkipException, so the source leaves that value out instead of failing the
 * call.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * A converter that a function writes for one value at a time (matrix functions, SUMPRODUCT);
 * as a ValueConverter, a value it can't read is left out.
 */
public interface NumberConverter extends ValueConverter {
   double toNumber(Object value) throws FunctionException;

   @Override
   default double toNumber(Object value, boolean fromArray) {
      try {
         return toNumber(value);
      } catch (FunctionException e) {
         // SkipException is unchecked, so it leaves this method without a throws clause.
         throw SkipException.getInstance();
      }
   }
}
