/*
 * Passes the caller's ptg id to TokenVisitor unchanged; RefToken and OperatorNode build on it.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * A token that a compiler pass builds straight from references (not from text): references and
 * the operators that join them.
 */
public class PtgNode extends TokenVisitor {
   public PtgNode(byte ptg) {
      super(ptg);
   }
}
