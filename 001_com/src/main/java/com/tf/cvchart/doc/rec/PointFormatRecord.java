package com.tf.cvchart.doc.rec;

/**
 * Text options (BIFF Text, 0x1025): colour, alignment, rotation, label flags.
 */
public class PointFormatRecord extends ChartRecord {

    public byte foregroundColorMode;

    public byte orientation;

    public short reserved;

    public int textColor;

    public int left;

    public int top;

    public int width;

    public int height;

    public short mode;

    public short colorIndex;

    public short format;

    public short unused;

    public short formatUnit;

    public PointFormatRecord() {
    }

    public PointFormatRecord(short mode) {
        setMode(mode);
    }

    public void setMode(short mode) {
        this.mode = mode;
    }
}
