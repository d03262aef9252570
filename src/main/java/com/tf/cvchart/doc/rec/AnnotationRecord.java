/*
 * Holds the record's fields as plain shorts, with no behaviour of its own.
 */
package com.tf.cvchart.doc.rec;

/**
 * Start of a future record block (BIFF StartBlock, 0x0852).
 */
public class AnnotationRecord extends ChartRecord {

    public short placement;

    public short shift;

    public short heightFactor;

    public short widthFactor;

    public short x;

    public short y;
}
