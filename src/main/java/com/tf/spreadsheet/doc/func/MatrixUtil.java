/*
 * Reads a range into a double matrix and computes its determinant by Gaussian elimination with
 * partial pivoting. EPSILON decides when a pivot counts as zero, and the matrix that toArray
 * returns is changed in place.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.formula.RangeValue;

/**
 * Matrix helpers of MDETERM and MINVERSE.
 */
public final class MatrixUtil {
   /** below this a pivot counts as zero */
   private static final double EPSILON = 1e-12;

   private MatrixUtil() {
   }

   /** The range's values as numbers, rows first (#VALUE! for a value that isn't one). */
   public static double[][] toArray(RangeValue range) throws FunctionException {
      // The matrix takes the range's own row and column counts; each entry comes from
      // range.getNumber.
      double[][] m = new double[range.getRowCount()][range.getColumnCount()];
      for (int r = 0; r < m.length; r++) {
         for (int c = 0; c < m[r].length; c++) {
            m[r][c] = range.getNumber(r, c);
         }
      }
      return m;
   }

   public static boolean isZero(double d) {
      return Math.abs(d) < EPSILON;
   }

   /** The determinant of a square range (#VALUE! for one that isn't square), by elimination. */
   public static double determinant(RangeValue range) throws FunctionException {
      double[][] m = toArray(range);
      int n = m.length;
      // Rejects an empty range and any range whose column count differs from its row count.
      if (n == 0 || m[0].length != n) {
         throw new FunctionException((byte) 2);
      }
      double det = 1;
      for (int col = 0; col < n; col++) {
         // The row with the largest magnitude in this column becomes the pivot, which keeps the
         // division factors at most 1 in magnitude.
         int pivot = col;
         for (int r = col + 1; r < n; r++) {
            if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
               pivot = r;
            }
         }
         // If even the largest candidate is below 1e-12 the matrix is treated as singular and 0 is
         // returned at once.
         if (isZero(m[pivot][col])) {
            return 0;
         }
         if (pivot != col) {
            double[] t = m[pivot];
            m[pivot] = m[col];
            m[col] = t;
            // Each row swap flips the determinant's sign.
            det = -det;
         }
         // The determinant is the product of the pivots. For [[2,1],[4,3]] the rows swap (det -1),
         // det becomes -4, the second row becomes [0, 1 - 0.5 * 3 = -0.5], and det ends as 2,
         // which is 2 * 3 - 1 * 4.
         det *= m[col][col];
         for (int r = col + 1; r < n; r++) {
            double f = m[r][col] / m[col][col];
            for (int c = col; c < n; c++) {
               m[r][c] -= f * m[col][c];
            }
         }
      }
      return det;
   }
}
