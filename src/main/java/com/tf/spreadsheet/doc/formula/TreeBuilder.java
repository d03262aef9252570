/*
 * Holds the place a formula is compiled for and the tree the grammar produced for it. The
 * constructor and reset record the type, sheet, base cell and flags. The grammar then calls
 * setTree, and findSheet resolves sheet names through the ParseContext. build wraps the latest
 * tree under a new NameToken root each time. Subclasses read the protected fields directly.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Receives the tree that the formula grammar parses, with the place the formula is compiled for:
 * its type (100 cell, 102/103 shared, 105/106 array), sheet, base cell and whether references
 * are written relative to the base cell.
 */
public abstract class TreeBuilder {
   protected byte formulaType;
   protected final Workbook workbook;
   protected final ParseContext context;
   protected int sheetIndex;
   protected int baseRow;
   protected int baseCol;
   protected boolean relativeRefs;
   protected boolean localized;
   private FormulaElement tree;

   protected TreeBuilder(byte formulaType, Workbook workbook, ParseContext context, int sheetIndex,
                         int baseRow, int baseCol, boolean relativeRefs, boolean localized) {
      this.workbook = workbook;
      // When no context is given, a new ParseContext over the same workbook is made, so findSheet
      // always has one to ask.
      this.context = context != null ? context : new ParseContext(workbook);
      reset(formulaType, sheetIndex, baseRow, baseCol, relativeRefs, localized);
   }

   public final void reset(byte formulaType, int sheetIndex, int baseRow, int baseCol, boolean relativeRefs,
                           boolean localized) {
      this.formulaType = formulaType;
      this.sheetIndex = sheetIndex;
      this.baseRow = baseRow;
      this.baseCol = baseCol;
      this.relativeRefs = relativeRefs;
      this.localized = localized;
      // Clearing the tree means a builder reused for another formula never returns the previous
      // parse. Calling build before setTree gives a root over null.
      this.tree = null;
   }

   /** The grammar hands over the parsed expression. */
   final void setTree(FormulaElement tree) {
      this.tree = tree;
   }

   /** The sheet that a name in a reference stands for; -1 when the book has no such sheet. */
   int findSheet(String name) {
      return context.findSheet(name);
   }

   /** The tree of the last parse, under its root. */
   public NameToken build() {
      NameToken root = new NameToken();
      root.setRoot(tree);
      return root;
   }
}
