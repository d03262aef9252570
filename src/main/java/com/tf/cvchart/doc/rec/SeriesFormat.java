/*
 * Keeps the options packed in one short, flags, with no accessors here.
 */
package com.tf.cvchart.doc.rec;

/**
 * Series options (BIFF SerFmt, 0x105D): smoothed lines, bubbles 3-D, shadow.
 */
public class SeriesFormat extends ChartRecord {

    public short flags;
}
