/*
 * Holds a text function's arguments and converts each one to text through an ArgEvaluator bound to
 * one workbook. setPosition must be called first so that arguments are read at the formula's cell,
 * and the caller fills the public arguments array before calling collectStrings.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Reads the arguments of a text function as texts, at the formula's place.
 */
public class StringArgs {
   private final ArgEvaluator evaluator;
   /** the arguments to read */
   public Object[] arguments = new Object[0];

   public StringArgs(Workbook book) {
      evaluator = new ArgEvaluator(book);
   }

   public final void setPosition(int sheet, int row, int col) {
      evaluator.setPosition(sheet, row, col);
   }

   /** Each argument as text (see ArgEvaluator.toText); an error argument throws its code. */
   public final String[] collectStrings() throws FunctionException {
      String[] s = new String[arguments.length];
      for (int i = 0; i < s.length; i++) {
         // The first argument whose conversion throws ends the loop, and its FunctionException
         // reaches the caller.
         s[i] = evaluator.toText(arguments[i]);
      }
      return s;
   }
}
