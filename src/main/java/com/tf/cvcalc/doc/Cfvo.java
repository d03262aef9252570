/*
 * Holds one threshold of a conditional format rule as an immutable type, number and formula.
 */
package com.tf.cvcalc.doc;

/**
 * A value of a colour scale, data bar or icon set rule (a CFVO): its type (1 number, 2 lowest,
 * 3 highest, 4 percent, 5 percentile, 7 formula) and its number or formula bytes.
 */
public class Cfvo {

   public final int type;
   public final double value;
   public final byte[] formula;

   public Cfvo(int type, double value, byte[] formula) {
      this.type = type;
      this.value = value;
      this.formula = formula;
   }
}
