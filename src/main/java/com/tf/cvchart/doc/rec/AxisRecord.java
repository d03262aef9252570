/*
 * Plain public fields set directly by a reader or writer; a new record starts with major tick type
 * 2, label position 3, background mode 1, and with autoRotation, autoColor and autoMode on.
 */
package com.tf.cvchart.doc.rec;

/**
 * Tick marks and labels of an axis (BIFF Tick, 0x101E).
 */
public class AxisRecord extends ChartRecord {

    public byte majorTickType = 2;

    public byte minorTickType;

    public byte labelPosition = 3;

    public byte backgroundMode = 1;

    public int textColor;

    public boolean autoRotation = true;

    public boolean autoColor = true;

    public boolean autoMode = true;

    public byte rotation;

    public short colorIndex;

    public short reserved;
}
