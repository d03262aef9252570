/*
 * Holds static conversions between millimetres, twips, pixels and points; it cannot be
 * instantiated.
 */
package com.tf.spreadsheet.doc.util;

/**
 * Converts the print model's lengths (paper sizes and margins in twips, 1440 to the inch) to the
 * sheet's pixels (96 to the inch, the unit of the column widths).
 */
public final class UnitConverter {

   private UnitConverter() {
   }

   /** Twips of a length in millimetres. */
   public static int fromMillimeters(double mm) {
      // 1440 / 25.4 is about 56.69 twips per millimetre, so an A4 width of 210 mm gives 11905.5
      // and rounds to 11906.
      return (int) Math.round(mm * 1440.0 / 25.4);
   }

   /** Pixels of a length in twips, across (false) or down (true) the page. */
   public static int toPixels(int twips, boolean vertical) {
      // 15 twips per pixel: 1440 twips (an inch) give 96 pixels, and 7 twips round to 0.
      return (int) Math.round(twips * 96.0 / 1440.0);
   }

   /** Points (1/72 inch, the unit of a PDF page) of a length in twips. */
   public static double toPaperUnits(int twips) {
      // 20 twips per point: 1440 twips give 72.0.
      return twips / 20.0;
   }
}
