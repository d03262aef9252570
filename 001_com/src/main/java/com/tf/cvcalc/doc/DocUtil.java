package com.tf.cvcalc.doc;

/** Helpers of the document model. */
public final class DocUtil {

   /** The weight of the border styles (0 none ... 13), heaviest first when they meet. */
   private static final byte[] BORDER_RANK = { 0, 3, 8, 4, 2, 12, 13, 1, 7, 5, 9, 6, 10, 11 };

   private DocUtil() {
   }

   /** Whether a border of style a wins over one of style b on the same edge. */
   public static boolean outranks(byte a, byte b) {
      if (b < 0) {
         return a > 0;
      }
      if (a < 0) {
         return false;
      }
      int ra = a < BORDER_RANK.length ? BORDER_RANK[a] : 0;
      int rb = b < BORDER_RANK.length ? BORDER_RANK[b] : 0;
      return ra > rb;
   }
}
