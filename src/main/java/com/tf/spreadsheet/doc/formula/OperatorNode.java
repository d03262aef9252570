/*
 * Only fixes the ptg id at construction; the caller chooses the operator.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * An operator over the nodes that are its children (for example 0x10, the union of references).
 */
public class OperatorNode extends PtgNode {
   public OperatorNode(byte ptg) {
      super(ptg);
   }
}
