/*
 * Unchecked Error carrying only its message, so callers need not declare it.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A character that no formula token can start with.
 */
public class TokenMgrError extends Error {
   public TokenMgrError(String message) {
      super(message);
   }
}
