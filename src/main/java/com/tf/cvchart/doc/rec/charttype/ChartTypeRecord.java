/*
 * Subclasses test options through isFlag, true when any bit of the mask is set: flags 0x6 with
 * mask 0x2 gives true.
 */
package com.tf.cvchart.doc.rec.charttype;

/**
 * Base of the chart type records: their option flags.
 */
public class ChartTypeRecord extends com.tf.cvchart.doc.rec.ChartRecord {

    public short flags;

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public boolean isFlag(int mask) {
        return (flags & mask) != 0;
    }
}
