/*
 * Hands out one LocaleData per Locale from a static cache, each with its own mutable resources
 * map. A single shared default map sits beside them, and getDefaultResources returns that map
 * itself rather than a copy.
 */
package com.tf.spreadsheet.doc.format.locale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locale-specific texts for formatting and formulas (such as "ErrorValues", the seven error
 * literals). A locale without its own entries falls back to the default resources, and a key
 * that neither has gives null (the callers then keep their English defaults).
 */
public final class LocaleData {
   private static final Map<Locale, LocaleData> CACHE = new HashMap<Locale, LocaleData>();
   private static final Map<String, String[]> DEFAULT_RESOURCES = new HashMap<String, String[]>();

   public final Map<String, String[]> resources = new HashMap<String, String[]>();
   public final Locale locale;

   private LocaleData(Locale locale) {
      this.locale = locale;
   }

   /**
    * Synchronized so that two threads asking for the same new locale receive the same instance;
    * the first call creates it with an empty resources map.
    */
   public static synchronized LocaleData getInstance(Locale locale) {
      LocaleData d = CACHE.get(locale);
      if (d == null) {
         d = new LocaleData(locale);
         CACHE.put(locale, d);
      }
      return d;
   }

   public static Map<String, String[]> getDefaultResources() {
      return DEFAULT_RESOURCES;
   }
}
