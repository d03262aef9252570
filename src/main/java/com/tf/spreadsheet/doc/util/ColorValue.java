/*
 * A mutable colour of the model: type says whether value is a palette index or 0xRRGGBB, and tint
 * is kept beside it. toArgb resolves either kind through the workbook into an opaque ARGB int.
 */
package com.tf.spreadsheet.doc.util;

import com.tf.spreadsheet.doc.Workbook;

/**
 * A colour of the spreadsheet model: a palette index (type 1) or an RGB value (type 2).
 */
public class ColorValue {

   public static final int TYPE_INDEX = 1;
   public static final int TYPE_RGB = 2;

   public int type;
   public int value;
   /** lighter (above 0) or darker (below 0), as a file's colour gives it */
   public double tint;

   public ColorValue(int type, int value) {
      this.type = type;
      this.value = value;
   }

   public ColorValue(int type, int value, double tint) {
      this(type, value);
      this.tint = tint;
   }

   /** The colour as ARGB, palette indexes through the workbook's palette. */
   public int toArgb(Workbook book) {
      if (type == TYPE_INDEX) {
         // (byte) keeps only the low 8 bits of the index before the palette lookup. The answer is
         // made opaque by forcing alpha to FF.
         return 0xFF000000 | book.getColorTable().getColor((byte) value);
      }
      // The value is taken as 0xRRGGBB and made opaque: 0x336699 becomes 0xFF336699, and any alpha
      // bits it carries are overwritten.
      return 0xFF000000 | value;
   }
}
