/*
 * The root node, with ptg id 0, dispatching to visit(NameToken); setRoot keeps at most one child
 * under it.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * The root of a compiled formula's tree; it writes only its child, the formula's expression.
 */
public class NameToken extends TokenVisitor {

   public NameToken() {
      super((byte) 0);
   }

   /** Makes the node the formula's expression. */
   public final void setRoot(FormulaElement root) {
      // Earlier children are removed first, so a second call replaces the expression instead of
      // adding another; null leaves the root empty.
      while (getChildCount() > 0) {
         removeChild(getChild(0));
      }
      if (root != null) {
         addChild(root);
      }
   }

   @Override
   public void dispatch(FormulaVisitor visitor) {
      visitor.visit(this);
   }
}
