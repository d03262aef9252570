/*
 * Matches text against a wildcard pattern by walking the pattern and the text together. Characters
 * and '?' consume one character each, and '*' tries every remaining split point by recursion. The
 * work can grow quickly with many separate stars on long text.
 */
package com.tf.spreadsheet.doc.util;

import java.util.Locale;

/**
 * Matches text against a criteria pattern with the wildcards of the lookup and counting
 * functions: ? one character, * any run of characters, ~ makes the next character literal.
 */
public final class TextMatcher {
   private TextMatcher() {
   }

   /** Whether text matches the pattern (case ignored unless caseSensitive). */
   public static boolean matches(String text, String pattern, boolean caseSensitive) {
      // Both strings are lower-cased with Locale.ROOT, so case folding does not depend on the
      // default locale.
      if (!caseSensitive) {
         pattern = pattern.toLowerCase(Locale.ROOT);
         text = text.toLowerCase(Locale.ROOT);
      }
      return match(pattern, 0, text, 0);
   }

   private static boolean match(String p, int pi, String t, int ti) {
      while (pi < p.length()) {
         char c = p.charAt(pi);
         if (c == '*') {
            // Consecutive stars act as one, which avoids repeating the same backtracking.
            while (pi < p.length() && p.charAt(pi) == '*') {
               pi++;
            }
            // A star at the end of the pattern matches whatever text is left, even nothing.
            if (pi == p.length()) {
               return true;
            }
            // k runs up to t.length() inclusive, so the star may also match all the remaining
            // text. Example: "a*c" against "abc" succeeds at k = 2.
            for (int k = ti; k <= t.length(); k++) {
               if (match(p, pi, t, k)) {
                  return true;
               }
            }
            return false;
         }
         // A pattern character is still unconsumed but the text is used up, so only trailing stars
         // could have matched, and those are handled above.
         if (ti >= t.length()) {
            return false;
         }
         // A '~' with a following character makes that character literal: "a~*" matches only "a*".
         // A '~' at the end of the pattern falls to the next branch and matches a literal '~'.
         if (c == '~' && pi + 1 < p.length()) {
            c = p.charAt(++pi);
            if (t.charAt(ti) != c) {
               return false;
            }
         } else if (c != '?' && t.charAt(ti) != c) {
            return false;
         }
         pi++;
         ti++;
      }
      // The text must be used up too, so "ab" does not match "abc".
      return ti == t.length();
   }
}
