/*
 * Mutable font description used as an entry of the font table: plain public fields with accessors,
 * two convenience constructors and a static conversion from points to pixels. The long constructor
 * fills everything but the name, which keeps its default, and maps the single script byte onto the
 * superscript and subscript flags. clone gives a copy with the same values that can then be
 * modified.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.spreadsheet.doc.Workbook;

/**
 * A font record of the workbook's font table: name, size in points, style and colour index.
 */
public class ColumnFormat implements Cloneable {
   public static final byte UNDERLINE_NONE = 0;
   public static final byte UNDERLINE_SINGLE = 1;
   public static final byte UNDERLINE_DOUBLE = 2;

   public String name = "Arial";
   public float size = 10f;
   public boolean bold;
   public boolean italic;
   public byte underline;
   public boolean strikeout;
   public boolean superscript;
   public boolean subscript;
   /** palette index of the colour (0x7fff: automatic) */
   public short color = 0x7fff;
   public byte family;
   /** the series format that a wrapped chart text in this font takes (TextMeasurer) */
   public int seriesFormat;

   public ColumnFormat() {
   }

   public ColumnFormat(String name, float size) {
      this.name = name;
      this.size = size;
   }

   /**
    * A font of the workbook's font table with the default name.
    *
    * @param script 0 none, 1 superscript, 2 subscript
    */
   public ColumnFormat(Workbook owner, float size, byte color, boolean bold, boolean italic, byte underline,
         boolean strikeout, byte script, byte family) {
      this.size = size;
      this.color = color;
      this.bold = bold;
      this.italic = italic;
      this.underline = underline;
      this.strikeout = strikeout;
      // Script values other than 1 and 2 leave both flags false.
      this.superscript = script == 1;
      this.subscript = script == 2;
      this.family = family;
   }

   /** The pixel text size for a font size in points at a zoom factor. */
   public static float toTextSize(float points, float zoom) {
      // Uses 96 pixels per inch over 72 points per inch: 10 points at zoom 1 gives about 13.33
      // pixels, and 12 points at zoom 1.5 gives 24.
      return points * zoom * 96f / 72f;
   }

   public static float getFontSize(ColumnFormat format, float zoom) {
      // Uses the font's point size as it is at the time of the call, so the result follows any
      // later setSize.
      return toTextSize(format.size, zoom);
   }

   public final String getName() {
      return name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   /**
    * Returns points, unlike the static getFontSize, which converts to pixels.
    */
   public final float getFontSize() {
      return size;
   }

   public final void setSize(float size) {
      this.size = size;
   }

   public final boolean isBold() {
      return bold;
   }

   public final void setBold(boolean bold) {
      this.bold = bold;
   }

   public final boolean isItalic() {
      return italic;
   }

   public final void setItalic(boolean italic) {
      this.italic = italic;
   }

   public final byte getUnderline() {
      return underline;
   }

   public final void setUnderline(byte underline) {
      this.underline = underline;
   }

   public final boolean isStrikeout() {
      return strikeout;
   }

   public final void setStrikeout(boolean strikeout) {
      this.strikeout = strikeout;
   }

   public final boolean isSuperscript() {
      return superscript;
   }

   public final void setSuperscript(boolean superscript) {
      this.superscript = superscript;
   }

   public final boolean isSubscript() {
      return subscript;
   }

   public final void setSubscript(boolean subscript) {
      this.subscript = subscript;
   }

   @Override
   public ColumnFormat clone() {
      try {
         // Every field is a primitive or a String, so the shallow copy is independent of the
         // original.
         return (ColumnFormat) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }
}
