/*
 * Holds seriesIndex alone, zero until set.
 */
package com.tf.cvchart.doc.rec;

/**
 * The series (one-based) that a trendline or error bar hangs on (BIFF SerParent, 0x104A).
 */
public class SeriesParent extends ChartRecord {

    public short seriesIndex;
}
