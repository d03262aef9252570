/*
 * Keeps the raw flags with autoSize and autoPosition derived from them in setFlags.
 */
package com.tf.cvchart.doc.rec;

/**
 * Border of a frame and its automatic size and place (BIFF Frame, 0x1032).
 */
public class FrameRec extends ChartRecord {

    public short border;

    public short flags;

    public boolean autoSize;

    public boolean autoPosition;

    public void setFlags(short flags) {
        this.flags = flags;
        // Flags 3 turns both on, flags 2 only autoPosition; assigning flags directly leaves the
        // booleans unchanged.
        this.autoSize = (flags & 0x1) != 0;
        this.autoPosition = (flags & 0x2) != 0;
    }
}
