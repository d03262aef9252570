package com.tf.cvchart.doc.rec;

/**
 * Data table borders and keys (BIFF Dat, 0x1063).
 */
public class DataTableRecord extends ChartRecord {

    public short flags = 0xF;
}
