package com.tf.common.i18n;

import java.util.Locale;

/**
 * The locales that the program formats, parses and shows text in (written by the calc engine
 * with the members it calls; the shell grows it).
 */
public final class LocaleProvider {
   private LocaleProvider() {
   }

   /** The locale of the user interface. */
   public static Locale getLocale() {
      return Locale.getDefault();
   }

   /** The locale that numbers, dates and formula separators follow. */
   public static Locale getFormatLocale() {
      return Locale.getDefault(Locale.Category.FORMAT);
   }
}
