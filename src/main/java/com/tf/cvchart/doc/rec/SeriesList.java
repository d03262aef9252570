/*
 * count and indices are separate fields; indices starts as an empty array.
 */
package com.tf.cvchart.doc.rec;

/**
 * The series that a chart group shows (BIFF SeriesList, 0x1016).
 */
public class SeriesList extends ChartRecord {

    public short count;

    public short[] indices = new short[0];
}
