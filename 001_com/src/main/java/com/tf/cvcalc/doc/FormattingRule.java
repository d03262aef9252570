package com.tf.cvcalc.doc;

/** A rule that gives the cells it holds for a format of the workbook's conditionalFormatSets. */
public class FormattingRule extends ConditionalRule {

   /** The index in the workbook's conditionalFormatSets; -1 for none. */
   public int formatIndex = -1;
}
