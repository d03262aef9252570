/*
 * Holds size and the raw customDimensions bytes as they were read, with no decoding here.
 */
package com.tf.cvchart.doc.rec;

/**
 * Which points go to the secondary pie or bar (BIFF BopPopCustom, 0x1067).
 */
public class BopPopCustom extends ChartRecord {

    public short size;

    public byte[] customDimensions;
}
