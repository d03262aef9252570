/*
 * Carries a single int, fixed in the constructor and read through the final value field.
 */
package com.tf.cvcalc.doc;

/** The parameter of a template: the rank of a top or bottom rule. */
public class RankTemplateParams extends RuleTemplateParams {

   public final int value;

   public RankTemplateParams(int value) {
      this.value = value;
   }
}
