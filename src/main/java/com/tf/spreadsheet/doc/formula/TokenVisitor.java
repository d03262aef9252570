/*
 * Base token for compiled formulas. dispatch performs double dispatch into a FormulaVisitor,
 * subclasses override dispatch and write to add their own kind and data, and visitChildren sends
 * each child through that child's own dispatch.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A token of a compiled formula that writes itself as ptg bytes (the plain kind: operators,
 * parentheses, missing arguments); the other kinds extend it.
 */
public class TokenVisitor extends FormulaElement {

   public TokenVisitor(byte ptg) {
      super(ptg);
   }

   /** Calls the visitor's method for this token's kind. */
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }

   /** Hands each child to the visitor by its kind. */
   public final void visitChildren(FormulaVisitor visitor) {
      for (int i = 0; i < getChildCount(); i++) {
         FormulaElement child = getChild(i);
         // Children that are plain FormulaElements rather than TokenVisitors are skipped silently,
         // so a visitor never sees them.
         if (child instanceof TokenVisitor) {
            ((TokenVisitor) child).dispatch(visitor);
         }
      }
   }

   /** Writes the token's id and data. */
   public void write(CVByteReadWriter writer) {
      writer.writeByte(ptg);
   }
}
