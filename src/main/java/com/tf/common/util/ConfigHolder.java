/*
 * Wraps a ResourceBundle loaded by name, locale and class loader, and hands out its texts and
 * keys.
 */
package com.tf.common.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A named bundle of texts for a locale.
 */
public final class ConfigHolder {
   private final ResourceBundle bundle;

   private ConfigHolder(ResourceBundle bundle) {
      this.bundle = bundle;
   }

   public static ConfigHolder getBundle(String name, Locale locale, ClassLoader loader) {
      // ResourceBundle.getBundle throws MissingResourceException when no bundle of that name can
      // be found.
      return new ConfigHolder(ResourceBundle.getBundle(name, locale, loader));
   }

   public String getString(String key) {
      // A key missing here and in the parent bundles throws MissingResourceException; it does not
      // return null.
      return bundle.getString(key);
   }

   public Enumeration<String> getKeys() {
      // The keys include those inherited from the parent bundles.
      return bundle.getKeys();
   }
}
