/*
 * Offers four locale lookups that can differ from one another: the default locale, its format
 * category, the first locale of the system configuration, and the keyboard's language. Nothing is
 * cached; each is read anew on every call.
 */
package com.tf.common.i18n;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.tf.thinkdroid.common.app.TFApplication;

import java.util.Locale;

/**
 * The locales that the program formats, parses and shows text in.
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
      // Follows the FORMAT category, which Locale.setDefault(Category, Locale) can set apart from
      // the display default.
      return Locale.getDefault(Locale.Category.FORMAT);
   }

   /** The device's locale (the system's setting, whatever the program's own locale is). */
   public static Locale getSystemLocale() {
      // Resources.getSystem ignores the app's own configuration; get(0) is the first of the
      // system's preferred locales.
      return Resources.getSystem().getConfiguration().getLocales().get(0);
   }

   /** The locale of the keyboard in use (its input method subtype), else the user interface's. */
   public static Locale getInputLocale() {
      // When no application context is set, no input method manager is found, or no subtype is
      // current, the user interface locale is returned.
      Context context = TFApplication.applicationContext;
      InputMethodManager imm = context == null ? null
            : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      InputMethodSubtype subtype = imm == null ? null : imm.getCurrentInputMethodSubtype();
      // An empty language tag counts as none; a tag such as en-US becomes the locale en_US.
      return subtype == null || subtype.getLanguageTag().isEmpty() ? getLocale()
            : Locale.forLanguageTag(subtype.getLanguageTag());
   }
}
