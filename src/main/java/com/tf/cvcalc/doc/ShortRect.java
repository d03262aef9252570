/*
 * A rectangle stored as four short edge values, with no behaviour.
 */
package com.tf.cvcalc.doc;

public final class ShortRect {
    public short bottom;
    public short left;
    public short right;
    public short top;
}
