/*
 * Holds fontIndex and visible, the latter true on creation.
 */
package com.tf.cvchart.doc.rec;

/**
 * The font of a text (BIFF FontX, 0x1026).
 */
public class FontX extends ChartRecord {

    public short fontIndex;

    public boolean visible = true;
}
