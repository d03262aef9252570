/*
 * Holds horizontal and vertical scaling as ints, each starting at 0x10000.
 */
package com.tf.cvchart.doc.rec;

/**
 * Font scaling of the plot area (BIFF PlotGrowth, 0x1064).
 */
public class PlotGrowth extends ChartRecord {

    public int horizontalScaling = 0x10000;

    public int verticalScaling = 0x10000;
}
