/*
 * Base of the per-cell conditional format conditions; subclasses report their kind through
 * getType.
 */
package com.tf.cvcalc.doc;

/**
 * A conditional format's rule as it applies to a cell, by its type: 1 a cell format (a
 * CellConditionRef), 2 a colour scale, 3 a data bar (IconSetRef), 5 an icon set.
 */
public abstract class CellCondition {

   /** The rule's id, which the render caches key on. */
   public int id;

   /** Whether the cell's value is drawn as well (data bars and icon sets can hide it). */
   public boolean showValue = true;

   /**
    * Returns one of the type codes listed above, and callers choose the handling by it.
    */
   public abstract int getType();
}
