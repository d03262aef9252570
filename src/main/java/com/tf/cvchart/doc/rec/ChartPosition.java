/*
 * The corner tlx, tly as shorts and wDelta, hDelta, wOrigin, hOrigin as ints; the short
 * constructor sets only the corner, the rest staying zero.
 */
package com.tf.cvchart.doc.rec;

/**
 * The place of a text, legend or plot area (BIFF Pos, 0x104F).
 */
public class ChartPosition extends ChartRecord {

    public short tlx;

    public short tly;

    public int wDelta;

    public int hDelta;

    public int wOrigin;

    public int hOrigin;

    public ChartPosition() {
    }

    public ChartPosition(short tlx, short tly) {
        this.tlx = tlx;
        this.tly = tly;
    }
}
