/*
 * Stores a formula as a tree of nodes, each with its ptg and an ordered child list. Parent links
 * are kept in step with the list on every add, insert or set. Visitors walk the tree through
 * accept, which descends into the children in list order.
 */
package com.tf.spreadsheet.doc.formula;

import java.util.ArrayList;

/**
 * A node of a compiled formula's tree: its ptg id and its operands as children, in the order
 * they are written (operands before their operator).
 */
public abstract class FormulaElement {
   protected byte ptg;
   public FormulaElement parent;
   private final ArrayList<FormulaElement> children = new ArrayList<FormulaElement>(2);

   protected FormulaElement(byte ptg) {
      this.ptg = ptg;
   }

   public final byte getPtg() {
      return ptg;
   }

   public final void setPtg(byte ptg) {
      this.ptg = ptg;
   }

   public final int getChildCount() {
      return children.size();
   }

   public final FormulaElement getChild(int i) {
      return children.get(i);
   }

   /**
    * Only the parent link is rewritten. A node that already belongs to another parent must be
    * removed there first, or it is listed under both.
    */
   public final void addChild(FormulaElement child) {
      child.parent = this;
      children.add(child);
   }

   public final void insertChild(int i, FormulaElement child) {
      child.parent = this;
      children.add(i, child);
   }

   /**
    * Removes the first child equal to the given one. The parent link is cleared even when the node
    * was not a child.
    */
   public final void removeChild(FormulaElement child) {
      children.remove(child);
      child.parent = null;
   }

   public final void setChild(int i, FormulaElement child) {
      child.parent = this;
      children.set(i, child);
   }

   public final int indexOfChild(FormulaElement child) {
      return children.indexOf(child);
   }

   /** Hands the subtree to a visitor that walks the whole tree (the rebuilders): children first. */
   public void accept(FormulaVisitor visitor) {
      for (int i = 0; i < children.size(); i++) {
         children.get(i).accept(visitor);
      }
   }
}
