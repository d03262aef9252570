/*
 * Six shorts for the types and counts of categories and values, all zero until set.
 */
package com.tf.cvchart.doc.rec;

/**
 * A series' data types and counts (BIFF Series, 0x1003).
 */
public class SeriesRecord extends ChartRecord {

    public short x;

    public short y;

    public short categoryType;

    public short valueType;

    public short categoryCount;

    public short valueCount;
}
