/*
 * Base for the data sources of sheet objects, giving subclasses a public field-by-field clone.
 */
package com.tf.cvcalc.doc;

/** Where a sheet object (a chart, a control) takes its data from. */
public abstract class DataSource implements Cloneable {

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         // Cannot run, because the class implements Cloneable.
         throw new InternalError(e.getMessage());
      }
   }
}
