/*
 * Holds the two type bytes, capped, relativeValue and index, all zero or false at first.
 */
package com.tf.cvchart.doc.rec;

/**
 * An error bar series (BIFF SerAuxErrBar, 0x105B).
 */
public class SeriesErrorBar extends ChartRecord {

    public byte errorBarType;

    public byte barsType;

    public boolean capped;

    public double relativeValue;

    public short index;
}
