/*
 * Six shorts, zero until set, that a reader or writer fills directly.
 */
package com.tf.cvchart.doc.rec;

/**
 * Start of a wrapped object (BIFF StartObject, 0x0854).
 */
public class WrapperBegin extends ChartRecord {

    public short sl;

    public short reserved;

    public short labelCount;

    public short seriesCount;

    public short tagCount;

    public short poSeries;
}
