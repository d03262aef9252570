/*
 * Holds one short, type, given to the constructor or set directly, zero by default.
 */
package com.tf.cvchart.doc.rec;

/**
 * Which texts a default text format applies to (BIFF DefaultText, 0x1024).
 */
public class DefaultTextRec extends ChartRecord {

    public short type;

    public DefaultTextRec() {
    }

    public DefaultTextRec(short type) {
        this.type = type;
    }
}
