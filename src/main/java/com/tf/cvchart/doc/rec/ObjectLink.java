/*
 * Holds the attachment fields as public values; yIndex starts at -1 and every other field at zero.
 */
package com.tf.cvchart.doc.rec;

/**
 * What a text is attached to (BIFF ObjectLink, 0x1027): title 1, axes 2, 3, 7, series or point 4.
 */
public class ObjectLink extends ChartRecord {

    public short position;

    public short level;

    public short point;

    public short objectType;

    public int xIndex;

    public int yIndex = -1;
}
