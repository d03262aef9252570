/*
 * Holds only lineId, the axis line that the following line format styles.
 */
package com.tf.cvchart.doc.rec;

/**
 * Which line of an axis the next LineFormat formats (BIFF AxisLine, 0x1021).
 */
public class AxisLineFormat extends ChartRecord {

    public short lineId;
}
