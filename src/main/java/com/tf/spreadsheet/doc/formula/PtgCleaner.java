/*
 * Cleans a tree in place, counting how many tokens it dropped until reset is called.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Drops the memory-area tokens (0x26) that carry no areas, keeping their sub-expression in
 * their place, so that no empty area data is written.
 */
final class PtgCleaner {
   private final Workbook workbook;
   private int removed;

   PtgCleaner(Workbook workbook) {
      this.workbook = workbook;
   }

   void clean(FormulaElement tree) {
      if (tree == null) {
         return;
      }
      // Post-order: a child's subtree is cleaned before the child itself is tested, so a chain of
      // empty tokens collapses from the bottom up and the promoted node is already clean.
      for (int i = 0; i < tree.getChildCount(); i++) {
         FormulaElement c = tree.getChild(i);
         clean(c);
         // Only a token with exactly one child is replaced; one with no children or several stays,
         // together with its data.
         if (c instanceof OperatorToken && (((OperatorToken) c).areas == null || ((OperatorToken) c).areas.isEmpty())
               && c.getChildCount() == 1) {
            tree.setChild(i, c.getChild(0));
            removed++;
         }
      }
   }

   /**
    * Zeroes the count of dropped tokens, which otherwise adds up across calls to clean.
    */
   void reset() {
      removed = 0;
   }
}
