/*
 * Holds dropBar and revert, both zero until set.
 */
package com.tf.cvchart.doc.rec;

/**
 * A record wrapped in a future record block (BIFF StartObject/wrapper, 0x0851).
 */
public class WrapperRecord extends ChartRecord {

    public short dropBar;

    public short revert;
}
