/*
 * Holds inverseColor and the option byte, false and zero at first.
 */
package com.tf.cvchart.doc.rec;

/**
 * 3-D data format (BIFF Chart3DBarShape, 0x105F).
 */
public class ExtraRecord extends ChartRecord {

    public boolean inverseColor;

    public byte option;
}
