/*
 * Extends a conditional rule with an index into the workbook's differential formats.
 */
package com.tf.cvcalc.doc;

/**
 * A rule that gives the cells it holds for a differential format of the workbook (its dxfTable):
 * a cell-value, formula or top/bottom rule.
 */
public class FormattingRule extends ConditionalRule {

   /** The index in the workbook's dxfTable; -1 for none. */
   public int formatIndex = -1;

   public FormattingRule() {
   }

   public FormattingRule(byte type, int regionIndex) {
      super(type, regionIndex);
   }

   @Override
   public boolean hasDxf() {
      // A negative index means the rule matches without restyling the cell.
      return formatIndex >= 0;
   }
}
