/*
 * Value axis limits, intervals and crossing point as doubles, each paired with an auto flag that
 * starts true; the doubles start at zero and logScale, reversed and crossAtMax start false.
 */
package com.tf.cvchart.doc.rec;

/**
 * Value axis scaling (BIFF ValueRange, 0x101F).
 */
public class SeriesDataRecord extends ChartRecord {

    public double seriesMin;

    public double seriesMax;

    public double majorInterval;

    public double minorInterval;

    public double crossValue;

    public boolean autoMin = true;

    public boolean autoMax = true;

    public boolean autoMajor = true;

    public boolean autoMinor = true;

    public boolean autoCross = true;

    public boolean logScale;

    public boolean reversed;

    public boolean crossAtMax;
}
