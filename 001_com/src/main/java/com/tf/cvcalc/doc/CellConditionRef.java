package com.tf.cvcalc.doc;

/** A rule that gives the cell another format (by its index) when it applies. */
public class CellConditionRef extends CellCondition {

   public int formatIndex = -1;

   @Override
   public int getType() {
      return 1;
   }
}
