/*
 * Builds the loader factory once, by reflection, and caches it in a static field. getInstance is
 * synchronized, so concurrent first calls make only one instance.
 */
package com.tf.cvcalc.doc.dex;

/**
 * Hands out the spreadsheet loaders' factory. The filters are loaded by name (they may come from
 * the secondary dex), so the viewer does not link to them.
 */
public final class ImportFactory {

   /** The class of the filters' CVLoaderFactory. */
   private static final String FACTORY_CLASS = "com.tf.cvcalc.filter.facade.CVCalcFilter";

   private static CVLoaderFactory instance;

   private ImportFactory() {
   }

   public static synchronized CVLoaderFactory getInstance() {
      if (instance == null) {
         try {
            // Loads and initialises the class through this class's own loader, then calls its
            // public static no-argument getInstance. A result that is not a CVLoaderFactory fails
            // the cast with ClassCastException.
            Class<?> c = Class.forName(FACTORY_CLASS, true, ImportFactory.class.getClassLoader());
            instance = (CVLoaderFactory) c.getMethod("getInstance").invoke(null);
         } catch (ReflectiveOperationException e) {
            // On failure instance stays null, so every later call tries again.
            throw new IllegalStateException("the spreadsheet filters are not installed: " + FACTORY_CLASS, e);
         }
      }
      return instance;
   }
}
