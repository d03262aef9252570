/*
 * Text settings held as public fields; format's low four bits carry the data label position, which
 * setLabelPosition and getLabelPosition read and write, leaving the higher bits of format
 * untouched.
 */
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

    /** Where a data label stands (the low 4 bits of format): 1 outside end ... 9 best fit, 0 automatic. */
    public void setLabelPosition(byte position) {
        // Clears the low nibble, then ORs in the position masked to four bits: format 0x30 with
        // position 9 becomes 0x39, and a position above 15 loses its high bits.
        format = (short) ((format & ~0xF) | (position & 0xF));
    }

    public byte getLabelPosition() {
        return (byte) (format & 0xF);
    }

    public void setMode(short mode) {
        this.mode = mode;
    }
}
