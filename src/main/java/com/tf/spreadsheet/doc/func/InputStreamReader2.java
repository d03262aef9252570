/*
 * Converts one row of a result matrix into a double array, giving up at the first entry that isn't
 * a Number, including null. It returns null instead of throwing, so callers must test the result;
 * an empty row yields an empty array.
 */
package com.tf.spreadsheet.doc.func;

/**
 * Reads the rows of a result matrix as numbers (for the matrix helpers of the regression
 * functions).
 */
public final class InputStreamReader2 {
   private InputStreamReader2() {
   }

   /** The row's values as numbers; null when one of them isn't a number. */
   public static double[] toDoubleArray(Object[] row) {
      double[] d = new double[row.length];
      for (int i = 0; i < row.length; i++) {
         if (!(row[i] instanceof Number)) {
            return null;
         }
         d[i] = ((Number) row[i]).doubleValue();
      }
      return d;
   }
}
