/*
 * Place, size and layout fields; a new record starts with legendPos 3, replace 1 and flags 0x1F.
 */
package com.tf.cvchart.doc.rec;

/**
 * Legend place and layout (BIFF Legend, 0x1015).
 */
public class LegendLayoutRecord extends ChartRecord {

    public int xPos;

    public int yPos;

    public int width;

    public int height;

    public byte legendPos = 3;

    public byte replace = 1;

    public short flags = 0x1F;
}
