package com.tf.spreadsheet.doc;

import java.util.ArrayList;

/**
 * The workbook's table of sheet references; formulas point into it by index.
 */
public class SheetRefTable {
   private final ArrayList<SheetRef> refs = new ArrayList<SheetRef>();

   /** Adds the reference unless an equal one is there, and gives its index. */
   public final int add(SheetRef ref) {
      int i = refs.indexOf(ref);
      if (i >= 0) {
         return i;
      }
      refs.add(ref);
      return refs.size() - 1;
   }

   public final SheetRef get(int index) {
      return refs.get(index);
   }

   public final boolean contains(int index) {
      return index >= 0 && index < refs.size();
   }

   public final int size() {
      return refs.size();
   }

   /** The index of the reference to the sheets first..last of the sheet-info entry sheetInfoIndex (this workbook's local one, or an external book's), or -1. */
   public final int find(int sheetInfoIndex, int firstSheet, int lastSheet) {
      for (int i = 0; i < size(); i++) {
         SheetRef r = get(i);
         if (r.sheetInfoIndex == sheetInfoIndex && r.firstSheet == firstSheet && r.lastSheet == lastSheet) {
            return i;
         }
      }
      return -1;
   }
}
