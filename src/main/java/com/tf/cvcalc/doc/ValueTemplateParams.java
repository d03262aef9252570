/*
 * Wraps one int, fixed in the constructor and read through the final value field.
 */
package com.tf.cvcalc.doc;

/** The parameter of a template: the number of standard deviations of an above or below average rule. */
public class ValueTemplateParams extends RuleTemplateParams {

   public final int value;

   public ValueTemplateParams(int value) {
      this.value = value;
   }
}
