/*
 * Four public shorts; pointIndex starts at -1, the other three at zero.
 */
package com.tf.cvchart.doc.rec;

/**
 * Which point and series a data format applies to (BIFF DataFormat, 0x1006).
 */
public class DataFormatRecord extends ChartRecord {

    public short pointIndex = -1;

    public short linkedSeries;

    public short chartType;

    public short pointClass;
}
