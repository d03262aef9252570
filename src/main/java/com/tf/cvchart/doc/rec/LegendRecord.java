/*
 * Six shorts, all zero on creation, filled directly by whoever reads or writes the record.
 */
package com.tf.cvchart.doc.rec;

/**
 * End of a future record block (BIFF EndBlock, 0x0853).
 */
public class LegendRecord extends ChartRecord {

    public short placement;

    public short shift;

    public short heightFactor;

    public short widthFactor;

    public short x;

    public short y;
}
