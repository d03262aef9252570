package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.spreadsheet.doc.util.TextMatcher;

/**
 * Finds a pattern (with the wildcards ? * and ~, case ignored) in text, as COUNTIF's criteria
 * matching calls it.
 */
public final class SEARCH {
   private SEARCH() {
   }

   /** Where the last search matched: status 1 when found, start and end 1-based and inclusive. */
   public static final class Result {
      public int status;
      public int start;
      public int end;
   }

   /** Searches from the 1-based position from on; the longest match at the first place wins. */
   public static void search(Result result, String pattern, String text, int from) {
      result.status = 0;
      result.start = 0;
      result.end = 0;
      for (int s = Math.max(0, from - 1); s <= text.length(); s++) {
         for (int e = text.length(); e >= s; e--) {
            if (TextMatcher.matches(text.substring(s, e), pattern, false)) {
               result.status = 1;
               result.start = s + 1;
               result.end = e;
               return;
            }
         }
      }
   }
}
