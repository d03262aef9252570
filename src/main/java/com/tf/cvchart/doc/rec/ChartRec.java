/*
 * Holds x, y, width and height as plain ints, set directly.
 */
package com.tf.cvchart.doc.rec;

/**
 * The chart's place and size (BIFF Chart, 0x1002).
 */
public class ChartRec extends ChartRecord {

    public int x;

    public int y;

    public int width;

    public int height;
}
