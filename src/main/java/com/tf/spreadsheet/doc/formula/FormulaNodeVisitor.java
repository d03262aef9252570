/*
 * Declares a visitor over the node tree with one overload for each node class, each returning an
 * Object result. A visitor carries its own state in the data argument and hands each node's result
 * back to the node that visited it.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * One visit per node kind. Each takes a caller-supplied data object and returns that node's
 * result; the error node visit takes no data.
 */
public interface FormulaNodeVisitor {
   /**
    * Java picks the overload from the node's static type, so a node held only as a supertype can't
    * reach its own method through a plain call here.
    */
   Object visit(BinaryOperToken node, Object data);

   Object visit(UnaryOperToken node, Object data);

   Object visit(ParenToken node, Object data);

   Object visit(BoolNodeToken node, Object data);

   Object visit(ArrayNodeToken node, Object data);

   Object visit(RangeToken node, Object data);

   Object visit(UnionToken node, Object data);

   Object visit(IntersectToken node, Object data);

   Object visit(NegateToken node, Object data);

   Object visit(PercentToken node, Object data);

   Object visit(StringNodeToken node, Object data);

   Object visit(SheetNodeToken node, Object data);

   Object visit(NameNodeToken node, Object data);

   Object visit(ErrorNodeToken node);
}
