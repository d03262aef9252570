/*
 * Holds formatIndex alone, zero until set.
 */
package com.tf.cvchart.doc.rec;

/**
 * The number format of an axis or label (BIFF IFmt, 0x104E).
 */
public class FormatIndex extends ChartRecord {

    public short formatIndex;
}
