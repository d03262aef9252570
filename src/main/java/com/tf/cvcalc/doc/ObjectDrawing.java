/*
 * Reports whether a sheet shape is active and tests its state bits.
 */
package com.tf.cvcalc.doc;

/**
 * The state of the shapes of a sheet while the user works on one: whether a shape is active and
 * its state bits (16384: the cell selection shows under it, 1024: locked cells may be selected).
 */
public class ObjectDrawing {

   private boolean active;
   private int state;

   public boolean isActive() {
      return active;
   }

   public boolean hasState(int bits) {
      // Every asked bit must be set: with state 16384, hasState(16384 | 1024) is false.
      return (state & bits) == bits;
   }
}
