/*
 * Holds chartGroupIndex alone, zero until set.
 */
package com.tf.cvchart.doc.rec;

/**
 * The chart group a series belongs to (BIFF SerToCrt, 0x1045).
 */
public class SeriesToCrt extends ChartRecord {

    public short chartGroupIndex;
}
