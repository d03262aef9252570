/*
 * Carries a single final int for a date rule's template, set once by the constructor.
 */
package com.tf.cvcalc.doc;

/** The parameter of a template: the period of a date rule (today, last week ...). */
public class TimePeriodTemplateParams extends RuleTemplateParams {

   public final int value;

   public TimePeriodTemplateParams(int value) {
      this.value = value;
   }
}
