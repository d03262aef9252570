package com.tf.spreadsheet.doc.formula;

/**
 * Turns an argument value into a number, or throws {@link SkipException} for a value that the
 * function leaves out (text or a blank in a range, for example).
 */
public interface ValueConverter {
   /**
    * @param fromArray the value comes from a range or array (rather than being typed as an argument)
    */
   double toNumber(Object value, boolean fromArray);
}
