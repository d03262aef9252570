/*
 * Maps format indexes to NumberFormat2 objects and fills in the built-in patterns when
 * constructed. A lookup by index falls back to General at 0, and a lookup by pattern scans in
 * ascending index order. registerFormat gives a pattern not yet present the next free index at or
 * above 164.
 */
package com.tf.spreadsheet.doc.format;

import java.util.Map;
import java.util.TreeMap;

/**
 * The number formats of a workbook by their index: the built-in ones (0-49, as the file formats
 * number them) and the file's own (from 164 on).
 */
public class FormatList {

   /**
    * Slots with no built-in pattern, such as 23-36 and 41-44, stay null and are not registered, so
    * get gives General for them.
    */
   private static final String[] BUILT_IN = new String[50];

   static {
      BUILT_IN[0] = "General";
      BUILT_IN[1] = "0";
      BUILT_IN[2] = "0.00";
      BUILT_IN[3] = "#,##0";
      BUILT_IN[4] = "#,##0.00";
      BUILT_IN[5] = "\"$\"#,##0_);(\"$\"#,##0)";
      BUILT_IN[6] = "\"$\"#,##0_);[Red](\"$\"#,##0)";
      BUILT_IN[7] = "\"$\"#,##0.00_);(\"$\"#,##0.00)";
      BUILT_IN[8] = "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)";
      BUILT_IN[9] = "0%";
      BUILT_IN[10] = "0.00%";
      BUILT_IN[11] = "0.00E+00";
      BUILT_IN[12] = "# ?/?";
      BUILT_IN[13] = "# ??/??";
      BUILT_IN[14] = "m/d/yyyy";
      BUILT_IN[15] = "d-mmm-yy";
      BUILT_IN[16] = "d-mmm";
      BUILT_IN[17] = "mmm-yy";
      BUILT_IN[18] = "h:mm AM/PM";
      BUILT_IN[19] = "h:mm:ss AM/PM";
      BUILT_IN[20] = "h:mm";
      BUILT_IN[21] = "h:mm:ss";
      BUILT_IN[22] = "m/d/yyyy h:mm";
      BUILT_IN[37] = "#,##0_);(#,##0)";
      BUILT_IN[38] = "#,##0_);[Red](#,##0)";
      BUILT_IN[39] = "#,##0.00_);(#,##0.00)";
      BUILT_IN[40] = "#,##0.00_);[Red](#,##0.00)";
      BUILT_IN[45] = "mm:ss";
      BUILT_IN[46] = "[h]:mm:ss";
      BUILT_IN[47] = "mm:ss.0";
      BUILT_IN[48] = "##0.0E+0";
      BUILT_IN[49] = "@";
   }

   /**
    * A TreeMap keeps the keys sorted, so a lookup by pattern finds the lowest matching index
    * first.
    */
   private final Map<Integer, NumberFormat2> formats = new TreeMap<Integer, NumberFormat2>();

   /**
    * Kept apart from registerFormat, which derives its index from the existing keys; this field
    * only reports what setNextIndex stored.
    */
   private short nextIndex = 164;

   public FormatList() {
      for (int i = 0; i < BUILT_IN.length; i++) {
         if (BUILT_IN[i] != null) {
            formats.put(Integer.valueOf(i), new NumberFormat2(BUILT_IN[i]));
         }
      }
   }

   /** The format of the index; General for an index the workbook lacks. */
   public NumberFormat2 get(int index) {
      NumberFormat2 f = formats.get(Integer.valueOf(index));
      return f != null ? f : formats.get(Integer.valueOf(0));
   }

   public NumberFormat2 getFormat(int index) {
      return get(index);
   }

   /** Sets the format of the index (a file's own format). */
   public void put(int index, NumberFormat2 format) {
      // Overwrites any format already at the index, built-in formats included.
      formats.put(Integer.valueOf(index), format);
   }

   /** The index of the pattern; -1 when the workbook lacks it. */
   public short getFormatIndex(String pattern) {
      for (Map.Entry<Integer, NumberFormat2> e : formats.entrySet()) {
         // The pattern text must match exactly, case included.
         if (e.getValue().pattern.equals(pattern)) {
            return e.getKey().shortValue();
         }
      }
      return -1;
   }

   /** The index of the format's pattern, added under a new index (from 164) when new. */
   public short registerFormat(NumberFormat2 format) {
      short index = getFormatIndex(format.pattern);
      if (index >= 0) {
         return index;
      }
      int next = 164;
      for (Integer key : formats.keySet()) {
         // Example: with only the built-in formats the new index is 164; with 164 and 170 present
         // it is 171.
         next = Math.max(next, key.intValue() + 1);
      }
      formats.put(Integer.valueOf(next), format);
      return (short) next;
   }

   /** The index that the file's next own format takes (from 164). */
   public short getNextIndex() {
      return nextIndex;
   }

   public void setNextIndex(int index) {
      nextIndex = (short) index;
   }

   public int size() {
      return formats.size();
   }
}
