package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;

/**
 * Reads one argument of a scalar function as a number, at the formula's place (a reference is
 * read at its single cell).
 */
public class ArgEvaluator {
   final Workbook book;
   protected int sheet;
   protected int row;
   protected int col;
   /** false where the function takes no text: text that isn't a number is #VALUE! */
   protected boolean textAllowed = true;
   protected boolean ignoreErrors;
   protected boolean arrayMode;

   public ArgEvaluator(Workbook book) {
      this.book = book;
   }

   /** The formula's sheet, row and column. */
   public final void setPosition(int sheet, int row, int col) {
      this.sheet = sheet;
      this.row = row;
      this.col = col;
   }

   public final void setTextAllowed(boolean allowed) {
      this.textAllowed = allowed;
   }

   public final void setIgnoreErrors(boolean ignore) {
      this.ignoreErrors = ignore;
   }

   public final void setArrayMode(boolean arrayMode) {
      this.arrayMode = arrayMode;
   }

   /** The argument's value (a reference read at its cell). */
   public final Object resolve(Object arg) {
      return ValueResolver.resolve(book, sheet, arg, row, col);
   }

   /**
    * The argument as a number: TRUE/FALSE as 1/0, numeric text as its number, a blank as 0;
    * other text gives #VALUE!, an error value its own code.
    */
   public final double toDouble(Object arg) throws FunctionException {
      Object v = resolve(arg);
      // fromRange is false here, so a referenced cell holding TRUE or numeric text converts like a
      // typed argument: TRUE gives 1 and "12" gives 12. isParsingEnabled is passed only as
      // toNumber's flag.
      return ValueCoercer.toNumber(book, book.getCalcOptions().isParsingEnabled(), false, v);
   }

   /**
    * The argument as text: numbers as the cell shows them in General, TRUE/FALSE, a blank as
    * empty text; an error value throws its code.
    */
   public final String toText(Object arg) throws FunctionException {
      Object v = resolve(arg);
      if (v instanceof com.tf.spreadsheet.doc.formula.ErrorRange) {
         throw new FunctionException(((com.tf.spreadsheet.doc.formula.ErrorRange) v).getCode());
      }
      if (v == null || v instanceof com.tf.spreadsheet.doc.formula.BlankArg) {
         return "";
      }
      if (v instanceof Number || v instanceof Boolean) {
         // Numbers and booleans are formatted through a temporary Cell, so the text follows the
         // workbook's display rules rather than Java's toString.
         return com.tf.spreadsheet.doc.Cell.create(v).getText(book);
      }
      // Any other value, text included, is returned as its toString.
      return v.toString();
   }
}
