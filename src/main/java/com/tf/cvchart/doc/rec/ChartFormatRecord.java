/*
 * Keeps the raw flags with groupIndex; the two-argument constructor also derives varyColor from
 * bit 0x1 of flags.
 */
package com.tf.cvchart.doc.rec;

/**
 * A chart group's flags and index (BIFF ChartFormat, 0x1014).
 */
public class ChartFormatRecord extends ChartRecord {

    public short flags;

    public short groupIndex;

    public boolean varyColor;

    public ChartFormatRecord() {
    }

    public ChartFormatRecord(short flags, short groupIndex) {
        this.flags = flags;
        this.groupIndex = groupIndex;
        // Flags 0x1 gives true and 0x0 false; later changes to flags leave varyColor as it is.
        this.varyColor = (flags & 0x1) != 0;
    }
}
