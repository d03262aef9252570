/*
 * Per-workbook palette of 24-bit RGB values addressed by a byte index, starting from the shared
 * defaults and marked as customized once a file changes an entry.
 */
package com.tf.spreadsheet.doc.format;

/**
 * The workbook's colour palette: the 56 colours that a file may change (a BIFF file's indexes 8-63
 * are 0-55 here), then the automatic foreground (0x38) and background (0x39), as the readers
 * (StyleImporter2, BiffPalette) index it.
 */
public class ColorTable {
   /**
    * The defaults are cloned, so palette changes stay with this workbook and leave the shared
    * array untouched.
    */
   private final int[] colors = ColorPalette.DEFAULT_COLORS.clone();
   /** true once a file replaced a palette colour */
   public boolean customized;

   /** The RGB colour of a palette index; indexes outside the palette give black. */
   public final int getColor(byte index) {
      // Masked to 0-255, so a negative byte reads as its unsigned value.
      int i = index & 0xff;
      return i < colors.length ? colors[i] : 0;
   }

   /** The first palette index of an RGB colour, or -1 when the palette lacks it. */
   public final int findColorIndex(int rgb) {
      for (int i = 0; i < colors.length; i++) {
         // Compares only the low 24 bits, so an alpha byte in rgb is ignored.
         if (colors[i] == (rgb & 0xFFFFFF)) {
            return i;
         }
      }
      return -1;
   }

   public final void setColor(byte index, int rgb) {
      int i = index & 0xff;
      if (i < colors.length) {
         // An index out of range is ignored and does not set customized.
         colors[i] = rgb & 0xFFFFFF;
         customized = true;
      }
   }
}
