/*
 * Mutable cell format that packs its alignment and protection bits into flags and keeps borders,
 * fill and the font and number-format references as separate fields. The accessors decode flags
 * with the masks given in the class comment. clone gives a copy whose primitive fields can then be
 * changed on their own.
 */
package com.tf.spreadsheet.doc.format;

/**
 * A cell format (an XF record): font, number format, borders, fill and the alignment and
 * protection bits.
 * <p>
 * flags: bits 0-4 indent, 5-12 text rotation, 0x4000 hidden, 0x8000 locked, 0x20000 shrink to
 * fit, 0x40000 wrap text, bits 19-22 vertical alignment (center, bottom, justify, distributed;
 * top has none), bits 23-29 horizontal alignment.
 */
public class CellFormat implements Cloneable {
   public static final int FLAG_HIDDEN = 0x4000;
   public static final int FLAG_LOCKED = 0x8000;
   public static final int FLAG_SHRINK = 0x20000;
   public static final int FLAG_WRAP = 0x40000;

   /**
    * A new format starts locked, with every other flag bit clear.
    */
   public int flags = FLAG_LOCKED;
   public short fontIndex;
   public short numberFormatIndex;
   public int verticalAlignment = 2;

   public byte leftBorderStyle;
   public byte rightBorderStyle;
   public byte topBorderStyle;
   public byte bottomBorderStyle;
   public byte diagBorderStyle;
   /** which diagonals are drawn: 1 down, 2 up */
   public byte diagGrbit;
   public byte leftBorderColor = 0x40;
   public byte rightBorderColor = 0x40;
   public byte topBorderColor = 0x40;
   public byte bottomBorderColor = 0x40;
   public byte diagBorderColor = 0x40;

   public byte fillPattern;
   public byte fillColor = 0x40;
   public byte patternColor = 0x41;
   public GradientFill gradient;

   public static CellFormat create() {
      return new CellFormat();
   }

   public final int getIndent() {
      // Takes the low five bits, so the indent ranges from 0 to 31.
      return flags & 0x1f;
   }

   public final boolean isHidden() {
      return (flags & FLAG_HIDDEN) != 0;
   }

   public final boolean isLocked() {
      return (flags & FLAG_LOCKED) != 0;
   }

   public final boolean isWrapText() {
      return (flags & FLAG_WRAP) != 0;
   }

   public final int getVerticalAlignment() {
      return verticalAlignment;
   }

   public final void setVerticalAlignment(int v) {
      this.verticalAlignment = v;
      // Clears bits 19-22, then sets one bit for v from 1 to 4: 1 gives 0x80000 (bit 19, center),
      // 2 gives 0x100000 (bit 20, bottom), 3 gives bit 21 and 4 gives bit 22, while v 0 (top)
      // leaves them all clear.
      flags = (flags & ~0x780000) | (v == 0 ? 0 : 0x40000 << v);
   }

   public final boolean hasBorder() {
      // A diagonal counts only when both a direction and a style are set.
      return leftBorderStyle != 0 || rightBorderStyle != 0 || topBorderStyle != 0 || bottomBorderStyle != 0
            || (diagGrbit != 0 && diagBorderStyle != 0);
   }

   @Override
   public CellFormat clone() {
      try {
         // Object.clone copies fields shallowly, so the gradient object is shared between the copy
         // and the original.
         return (CellFormat) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }
}
