/*
 * count starts at 1, meaning a single axis group.
 */
package com.tf.cvchart.doc.rec;

/**
 * The number of axis groups (BIFF AxesUsed, 0x1046).
 */
public class AxesUsed extends ChartRecord {

    public short count = 1;
}
