package com.tf.spreadsheet.doc.format;

/**
 * The workbook's colour palette: the 56 colours that a file may change (a BIFF file's indexes 8-63
 * are 0-55 here), then the automatic foreground (0x38) and background (0x39), as the readers
 * (StyleImporter2, BiffPalette) index it.
 */
public class ColorTable {
   private static final int[] DEFAULT = {
      0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
      0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
      0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
      0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
      0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
      0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
      0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
      0x000000, 0xFFFFFF
   };

   private final int[] colors = DEFAULT.clone();
   /** true once a file replaced a palette colour */
   public boolean customized;

   /** The RGB colour of a palette index; indexes outside the palette give black. */
   public final int getColor(byte index) {
      int i = index & 0xff;
      return i < colors.length ? colors[i] : 0;
   }

   /** The first palette index of an RGB colour, or -1 when the palette lacks it. */
   public final int findColorIndex(int rgb) {
      for (int i = 0; i < colors.length; i++) {
         if (colors[i] == (rgb & 0xFFFFFF)) {
            return i;
         }
      }
      return -1;
   }

   public final void setColor(byte index, int rgb) {
      int i = index & 0xff;
      if (i < colors.length) {
         colors[i] = rgb & 0xFFFFFF;
         customized = true;
      }
   }
}
