/*
 * Holds an icon set template's three immutable parameters, set once in the constructor.
 */
package com.tf.cvcalc.doc;

/** The parameters of an icon set template: reversed, percents, and the set's size. */
public class IconTemplateParams extends RuleTemplateParams {

   public final boolean reversed;
   public final boolean percent;
   public final int count;

   public IconTemplateParams(boolean reversed, boolean percent, int count) {
      this.reversed = reversed;
      this.percent = percent;
      this.count = count;
   }
}
