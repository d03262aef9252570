/*
 * Offers static helpers for file paths, sheet names and choosing between border styles that meet.
 */
package com.tf.cvcalc.doc;

/** Helpers of the document model. */
public final class DocUtil {

   /** The weight of the border styles (0 none ... 13), heaviest first when they meet. */
   private static final byte[] BORDER_RANK = { 0, 3, 8, 4, 2, 12, 13, 1, 7, 5, 9, 6, 10, 11 };

   private DocUtil() {
   }

   /** The path of the document that a ".cbf" path (the path with ".cbf" appended) stands for. */
   public static String getSourcePath(String cbfPath) {
      // report.xls.cbf gives report.xls; a path without the suffix comes back unchanged.
      return cbfPath.endsWith(".cbf") ? cbfPath.substring(0, cbfPath.length() - 4) : cbfPath;
   }

   /**
    * A sheet name from a file name: the name without its extension, without the characters a
    * sheet name may not hold ([ ] : * ? / \), and at most 31 characters long.
    */
   public static String toSheetName(String fileName) {
      int dot = fileName.lastIndexOf('.');
      // A dot at index 0 is kept, so .notes stays whole; Q1: plan?.xlsx gives Q1 plan.
      String name = (dot > 0 ? fileName.substring(0, dot) : fileName).replaceAll("[\\[\\]:*?/\\\\]", "");
      return name.length() > 31 ? name.substring(0, 31) : name;
   }

   /** Whether a border of style a wins over one of style b on the same edge. */
   public static boolean outranks(byte a, byte b) {
      // A negative style means no border: any positive style beats it, and a negative a never
      // wins.
      if (b < 0) {
         return a > 0;
      }
      if (a < 0) {
         return false;
      }
      // Styles past the end of the table rank lowest, and a tie keeps b because the test is
      // strict.
      int ra = a < BORDER_RANK.length ? BORDER_RANK[a] : 0;
      int rb = b < BORDER_RANK.length ? BORDER_RANK[b] : 0;
      return ra > rb;
   }
}
