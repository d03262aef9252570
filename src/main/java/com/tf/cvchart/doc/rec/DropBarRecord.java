/*
 * Holds only gap, which starts at 150.
 */
package com.tf.cvchart.doc.rec;

/**
 * Gap width of up and down bars (BIFF DropBar, 0x103D).
 */
public class DropBarRecord extends ChartRecord {

    public short gap = 150;
}
