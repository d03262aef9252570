/*
 * Fill settings start as automatic with pattern 1, a foreground of 0xFFFFFF and a zero background.
 */
package com.tf.cvchart.doc.rec;

/**
 * Area fill (BIFF AreaFormat, 0x100A): pattern, fore and back colours.
 */
public class AreaFormat extends ChartRecord {

    public int foregroundRGB = 0xFFFFFF;

    public int backgroundRGB;

    public short pattern = 1;

    public boolean automatic = true;

    public boolean invertNegative;

    public short foregroundColorIndex;

    public short backgroundColorIndex;
}
