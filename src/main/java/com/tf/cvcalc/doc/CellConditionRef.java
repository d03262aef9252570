/*
 * Points a cell condition at a workbook conditional format by its index.
 */
package com.tf.cvcalc.doc;

/**
 * A format condition on cells: the conditional format (its index in the workbook's
 * conditionalFormatTable) whose rules may give the cells another format.
 */
public class CellConditionRef extends CellCondition {

   /**
    * Stays -1 until set, and applyFormat skips a negative index.
    */
   public int formatIndex = -1;

   @Override
   public int getType() {
      return 1;
   }
}
