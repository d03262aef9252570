/*
 * Keeps defined names in the order they are added, duplicates included; get throws for an index
 * outside 0..size()-1.
 */
package com.tf.spreadsheet.doc;

import java.util.ArrayList;

/**
 * The defined names of a workbook.
 */
public class NameTable {
   private final ArrayList<DefinedName> names = new ArrayList<DefinedName>();

   public final void add(DefinedName name) {
      names.add(name);
   }

   public final DefinedName get(int index) {
      return names.get(index);
   }

   public final int size() {
      return names.size();
   }
}
