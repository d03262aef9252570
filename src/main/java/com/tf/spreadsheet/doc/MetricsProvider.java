/*
 * Gives the engine one shared, replaceable provider of font measurements and import settings. The
 * static instance is null until setInstance is called, so every getInstance caller depends on the
 * viewer having installed one first. Subclasses supply the digit widths and the storage path.
 */
package com.tf.spreadsheet.doc;

import com.tf.spreadsheet.doc.format.ColumnFormat;

import java.text.Collator;
import java.util.Comparator;

/**
 * Measures text for column widths, and holds the settings of the running program that the
 * engine reads (text-import encoding and path). The viewer installs its own
 * ({@code SheetCellMetrics}) with {@link #setInstance}.
 */
public abstract class MetricsProvider {
   private static MetricsProvider instance;

   protected final String appName;
   /** the charset for text import; null picks the locale's */
   public String encoding;
   /** the path of the file being imported */
   public String filePath;

   protected MetricsProvider(String appName) {
      this.appName = appName;
   }

   public static MetricsProvider getInstance() {
      return instance;
   }

   public static void setInstance(MetricsProvider provider) {
      instance = provider;
   }

   /** Orders text as the user's locale sorts it. */
   @SuppressWarnings("unchecked")
   public static Comparator<Object> getComparator() {
      // Collator already compares Objects, so the cast only narrows the generic type; a new
      // Collator for the default locale is made on each call.
      return (Comparator<Object>) (Comparator<?>) Collator.getInstance();
   }

   /** The width of a digit in the column's font, in pixels. */
   public abstract double getDigitWidth(ColumnFormat format);

   /** The width of the digit zero in the column's font, in pixels. */
   public abstract double getZeroWidth(ColumnFormat format);

   public abstract String getStoragePath();

   /** The default column width, in characters of the column's font. */
   public double getDefaultColumnWidth(ColumnFormat format) {
      // The default is eight characters unless a subclass overrides it; the column format is not
      // read here.
      return 8;
   }
}
