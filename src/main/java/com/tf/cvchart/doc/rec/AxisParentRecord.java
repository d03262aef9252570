/*
 * Pairs groupIndex with the plot area's corner tlx, tly and its wDelta, hDelta extents, all plain
 * public ints.
 */
package com.tf.cvchart.doc.rec;

/**
 * An axis group's index and plot area (BIFF AxisParent, 0x1041).
 */
public class AxisParentRecord extends ChartRecord {

    public short groupIndex;

    public int tlx;

    public int tly;

    public int wDelta;

    public int hDelta;
}
