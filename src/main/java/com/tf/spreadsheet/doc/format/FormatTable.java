/*
 * Keeps the list of ColumnFormat fonts for one workbook, starting with DEFAULT_FORMAT.clone() at
 * index 0. add appends and returns the new index, indexOf finds a font by equality (-1 when
 * absent), get falls back to index 0, and setCount trims the tail.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.spreadsheet.doc.Workbook;

import java.util.ArrayList;

/**
 * The workbook's font table; index 0 is the default font.
 */
public class FormatTable {
   public static final float DEFAULT_FONT_SIZE = 10f;
   public static final ColumnFormat DEFAULT_FORMAT = new ColumnFormat("Arial", DEFAULT_FONT_SIZE);

   public final Workbook owner;
   private final ArrayList<ColumnFormat> fonts = new ArrayList<ColumnFormat>();

   public FormatTable(Workbook owner) {
      this.owner = owner;
      fonts.add(DEFAULT_FORMAT.clone());
   }

   /** The font at index, or the default one for an index outside the table. */
   public final ColumnFormat get(int index) {
      // After setCount(0) the list is empty, so every get fails with IndexOutOfBoundsException
      // until a font is added again.
      return index >= 0 && index < fonts.size() ? fonts.get(index) : fonts.get(0);
   }

   public final int add(ColumnFormat font) {
      fonts.add(font);
      return fonts.size() - 1;
   }

   public final int indexOf(ColumnFormat font) {
      return fonts.indexOf(font);
   }

   /** Drops the fonts past count (a loader that replaces the default font starts from 0). */
   public final void setCount(int count) {
      // A count at or above the current size leaves the table unchanged; it never grows.
      while (fonts.size() > count) {
         fonts.remove(fonts.size() - 1);
      }
   }

   public final int size() {
      return fonts.size();
   }
}
