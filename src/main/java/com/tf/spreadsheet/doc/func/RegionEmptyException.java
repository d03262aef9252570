/*
 * Signals that a logical function's ranges hold no value to test. The constructor turns off
 * suppression and the stack trace, so the single shared instance costs nothing to throw again and
 * carries no state from any one throw.
 */
package com.tf.spreadsheet.doc.func;

/**
 * Thrown when the ranges of a logical function hold no value to test. One shared instance
 * carries no stack trace.
 */
public final class RegionEmptyException extends Exception {
   private static final RegionEmptyException INSTANCE = new RegionEmptyException();

   private RegionEmptyException() {
      super(null, null, false, false);
   }

   public static RegionEmptyException getInstance() {
      return INSTANCE;
   }
}
