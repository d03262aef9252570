/*
 * Carries only its ptg id and holds no value of its own.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * An argument left out, as in =IF(A1,,2) (ptg 0x16).
 */
public class MissingArgToken extends TokenVisitor {
   public MissingArgToken() {
      super((byte) 0x16);
   }
}
