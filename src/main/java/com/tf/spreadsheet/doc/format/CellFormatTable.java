/*
 * List of cell formats addressed by index; the constructor creates entry 0, which get uses as its
 * fallback.
 */
package com.tf.spreadsheet.doc.format;

import java.util.ArrayList;

/**
 * The workbook's cell formats by index; index 0 is the default format.
 */
public class CellFormatTable {
   private final ArrayList<CellFormat> formats = new ArrayList<CellFormat>();

   public CellFormatTable() {
      formats.add(new CellFormat());
   }

   /** The format at index, or the default one for an index outside the table. */
   public final CellFormat get(int index) {
      return index >= 0 && index < formats.size() ? formats.get(index) : formats.get(0);
   }

   public final int add(CellFormat format) {
      formats.add(format);
      return formats.size() - 1;
   }

   public final void set(int index, CellFormat format) {
      // Pads the list with default formats, so a loader can set indexes out of order.
      while (formats.size() <= index) {
         formats.add(new CellFormat());
      }
      formats.set(index, format);
   }

   /** The index of the format (by identity), adding it when absent. */
   public final int getIndex(CellFormat format) {
      for (int i = 0; i < formats.size(); i++) {
         // The match is by identity, not equality: an equal but distinct format is appended as a
         // new entry.
         if (formats.get(i) == format) {
            return i;
         }
      }
      return add(format);
   }

   /** Drops the formats past count (a loader that replaces them all starts from 0). */
   public final void setCount(int count) {
      // get relies on index 0, so after setCount(0) a format must be added before the next get.
      while (formats.size() > count) {
         formats.remove(formats.size() - 1);
      }
   }
}
