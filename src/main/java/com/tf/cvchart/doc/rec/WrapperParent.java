/*
 * Six shorts, zero until set, that a reader or writer fills directly.
 */
package com.tf.cvchart.doc.rec;

/**
 * A data label range of a future record block (BIFF 0x086A).
 */
public class WrapperParent extends ChartRecord {

    public short sl;

    public short labelCount;

    public short seriesCount;

    public short tagCount;

    public short dummy;

    public short poSeries;
}
