/*
 * Constants 0 to 6 are the evaluator codes. ErrorRange.codeIndex maps each code back to its error
 * text position.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * The evaluator's error codes (see {@link ErrorRange}).
 */
public interface ErrorCodes {
   byte ERROR_NULL = 0;
   byte ERROR_DIV0 = 1;
   byte ERROR_VALUE = 2;
   byte ERROR_REF = 3;
   byte ERROR_NAME = 4;
   byte ERROR_NUM = 5;
   byte ERROR_NA = 6;
}
