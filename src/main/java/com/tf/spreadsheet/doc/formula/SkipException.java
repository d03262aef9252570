/*
 * Signals a value to leave out rather than an error; NumberConverter throws the one shared
 * instance.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * Thrown by a converter for a value that the function leaves out. One shared instance carries
 * no stack trace.
 */
public final class SkipException extends RuntimeException {
   private static final SkipException INSTANCE = new SkipException();

   private SkipException() {
      // No message, no cause, suppression off and no stack trace, so reusing one instance carries
      // no per-throw state.
      super(null, null, false, false);
   }

   public static SkipException getInstance() {
      return INSTANCE;
   }
}
