/*
 * Keeps the deduplicated sheet-info entries and records which of them is the workbook's own;
 * indexes are positions in insertion order.
 */
package com.tf.spreadsheet.doc;

import java.util.ArrayList;

/**
 * The workbook's sheet-info table: the book itself (its local entry) and the external books
 * and add-ins that its references name.
 */
public class SheetTable {
   private final ArrayList<SheetInfo> infos = new ArrayList<SheetInfo>();
   /**
    * Stays -1 until addLocal runs; Workbook's constructor calls it, which makes it 0 for a new
    * book.
    */
   private int localIndex = -1;

   /** Adds the book's own entry and remembers its index. */
   public final int addLocal(SheetInfo info) {
      // If an equal entry is already present, the local index points at that entry rather than at
      // a new one.
      localIndex = add(info);
      return localIndex;
   }

   /** Adds the entry unless an equal one is there, and gives its index. */
   public final int add(SheetInfo info) {
      int i = infos.indexOf(info);
      if (i >= 0) {
         return i;
      }
      infos.add(info);
      return infos.size() - 1;
   }

   public final SheetInfo get(int index) {
      return infos.get(index);
   }

   public final int indexOf(SheetInfo info) {
      return infos.indexOf(info);
   }

   public final int getLocalIndex() {
      return localIndex;
   }
}
