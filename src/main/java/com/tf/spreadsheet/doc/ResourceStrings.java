/*
 * Loads one localized resource bundle through ConfigHolder in the static initializer, using the
 * LocaleProvider locale, and then looks up strings from it by key.
 */
package com.tf.spreadsheet.doc;

import com.tf.common.i18n.LocaleProvider;
import com.tf.common.util.ConfigHolder;

public class ResourceStrings {
   private static ConfigHolder bundle;

   static {
      ClassLoader loader = ResourceStrings.class.getClassLoader();
      if (bundle == null) {
         synchronized (ResourceStrings.class) {
            bundle = ConfigHolder.getBundle("com.tf.spreadsheet.doc.resources.ACalcResource", LocaleProvider.getLocale(), loader);
         }
      }
   }

   public static String getString(String key) {
      return bundle.getString(key);
   }
}
