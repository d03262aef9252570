/*
 * The three tables convert between text position, code and file code, all indexed so each round
 * trip closes. For example, #N/A sits at position 1, codes[1] is 6 and localCodes[1] is 42, and
 * codeIndex[6] leads back to 1.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * An error value as the evaluator passes it on.
 * <p>
 * Codes are 0 #NULL!, 1 #DIV/0!, 2 #VALUE!, 3 #REF!, 4 #NAME?, 5 #NUM!, 6 #N/A. Local codes are
 * the file codes of the same errors (0, 7, 15, 23, 29, 36, 42). The tables below are indexed by
 * the position of the error text in FormulaErrors.errorChars (#DIV/0!, #N/A, #NAME?, #NULL!,
 * #NUM!, #REF!, #VALUE!).
 */
public interface ErrorRange extends Comparable<Object> {
   /** code of each error text position */
   byte[] codes = {1, 6, 4, 0, 5, 3, 2};
   /** file code of each error text position */
   byte[] localCodes = {7, 42, 29, 0, 36, 23, 15};
   /** error text position of each code */
   byte[] codeIndex = {3, 0, 6, 5, 2, 4, 1};

   byte getCode();

   byte getLocalCode();

   String getName();
}
