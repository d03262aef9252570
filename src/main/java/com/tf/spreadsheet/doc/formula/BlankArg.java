/*
 * One shared instance stands for every missing argument, so it can be compared by identity.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A missing argument, as in =IF(A1,,2).
 */
public final class BlankArg {
   public static final BlankArg INSTANCE = new BlankArg();

   private BlankArg() {
   }

   @Override
   public String toString() {
      return "";
   }
}
